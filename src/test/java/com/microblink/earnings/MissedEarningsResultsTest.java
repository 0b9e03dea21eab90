/*
 * Tests MissedEarningsClient.results. A scan folder under files/microblink/internal/scans/<id> is
 * read when it exists. Otherwise the receipt comes from receipts/<id>.json in the folder named by
 * earnings.stubs.data. In that case its images are saved as JPEG in the scan folder, and the web
 * result goes into resultsCache once the Task completes. For several ids, the folders are read
 * only if every id has one; if any folder is missing, all ids are loaded from the service.
 */
package com.microblink.earnings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.microblink.core.Product;
import com.microblink.core.ScanResults;
import com.microblink.core.StringType;
import com.microblink.core.internal.SerializationUtils;
import com.microblink.core.internal.services.Receipt;
import com.microblink.core.internal.services.ReceiptImage;
import com.microblink.core.internal.services.ReceiptInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MissedEarningsResultsTest extends SdkTestSupport {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private MissedEarningsClient client;

    @Before
    public void initialize() {
        // Set before the SDK is initialized and the client is built. SdkTestSupport clears it
        // after each test.
        System.setProperty("earnings.stubs.data", data.getRoot().getAbsolutePath());
        BlinkReceiptEarningSdk.initialize(context, "a-key", new RecordingCallback());
        client = new MissedEarningsClient(context);
    }

    private File scans() {
        return new File(context.getFilesDir(), "microblink/internal/scans");
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** A scan folder as the app leaves it: results.json, creation-time.txt and images/. */
    private void scanFolder(String id, long created, String... images) throws IOException {
        File folder = new File(scans(), id);
        write(new File(folder, "results.json"), SerializationUtils.gson.toJson(new ScanResults().blinkReceiptId(id)
                .products(Collections.singletonList(Product.newBuilder().productNumber(new StringType("111")).build()))));
        // This millisecond count becomes the results' submission date.
        write(new File(folder, "creation-time.txt"), String.valueOf(created));
        for (String image : images) {
            // The image bytes are never decoded. Only the file names matter to the ordering test.
            write(new File(folder, "images/" + image), "jpeg");
        }
    }

    /**
     * Fills an 800x600 bitmap with one colour and saves it as PNG. It returns the file URI, which
     * serves as the image URL of a service receipt.
     */
    private String image(String name, int color) throws IOException {
        File file = data.newFile(name);
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.toURI().toString();
    }

    /** A receipt known to the e-receipt service stand-in. */
    private void serviceReceipt(String id, int bannerId, ReceiptImage... images) throws IOException {
        // Product 222 and the merchant name tell service results apart from scan-folder results,
        // which carry product 111.
        Receipt receipt = new Receipt(id, bannerId, new StringType("Corner Shop"),
                Collections.singletonList(Product.newBuilder().productNumber(new StringType("222")).build()),
                Arrays.asList(images));
        write(new File(data.getRoot(), "receipts/" + id + ".json"), SerializationUtils.gson.toJson(new ReceiptInfo(receipt)));
    }

    @Test
    public void resultsComeFromTheScanFolderWithImagesInNumericOrder() throws Exception {
        // The names are written in the order 10, 2, 1 and must come back as 1, 2, 10. That is
        // numeric order; plain string order would put r1_10 before r1_2.
        scanFolder("r1", 1700000000000L, "r1_10.jpg", "r1_2.jpg", "r1_1.jpg");

        EarningResults results = await(client.results("r1"));

        assertEquals("r1", results.results().blinkReceiptId());
        assertEquals(1700000000000L, results.results().submissionDate().getTime());
        assertEquals("111", results.results().products().get(0).productNumber().value());
        // Results read from disk carry no web result.
        assertNull(results.webResults);
        assertEquals(Arrays.asList("r1_1.jpg", "r1_2.jpg", "r1_10.jpg"), names(results));
    }

    private static List<String> names(EarningResults results) {
        List<String> names = new ArrayList<>();
        for (File file : results.images()) {
            names.add(file.getName());
        }
        return names;
    }

    @Test
    public void withoutAScanFolderResultsComeFromTheServiceWithItsImagesSavedAsJpeg() throws Exception {
        serviceReceipt("w1", 40, new ReceiptImage(1, image("second.png", Color.BLUE)),
                new ReceiptImage(0, image("first.png", Color.RED)));

        EarningResults results = await(client.results("w1"));

        assertEquals("w1", results.results().blinkReceiptId());
        assertEquals("Corner Shop", results.results().merchantName().value());
        assertNotNull(results.results().submissionDate());
        assertEquals(40, results.webResults.bannerId());
        // The cache is filled after the Task completes, so it is polled.
        waitFor(() -> client.resultsCache.containsKey("w1"));
        assertEquals(40, client.resultsCache.get("w1").bannerId());
        // the results come back once the images are written whole
        File[] images = new File(scans(), "w1/images").listFiles();
        assertEquals(2, images.length);
        for (File image : images) {
            assertTrue(image.getName().startsWith("w1_web_"));
            byte[] bytes = Files.readAllBytes(image.toPath());
            // Only the two leading and two trailing bytes of each file are compared, so the image
            // data in between is not checked.
            assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9},
                    new byte[] {bytes[0], bytes[1], bytes[bytes.length - 2], bytes[bytes.length - 1]});
        }
    }

    @Test
    public void anUnreadableResultsFileIsDeletedAndTheServiceAnswers() throws Exception {
        scanFolder("r2", 1L);
        // Invalid JSON replaces the results file. The client deletes the file and falls back to
        // the service's receipt with product 222.
        write(new File(scans(), "r2/results.json"), "{ not json");
        serviceReceipt("r2", 12);

        EarningResults results = await(client.results("r2"));

        assertFalse(new File(scans(), "r2/results.json").exists());
        assertEquals("222", results.results().products().get(0).productNumber().value());
        assertNotNull(results.webResults);
    }

    @Test
    public void anIdKnownToNeitherSourceGivesNull() throws Exception {
        // An id with no scan folder and no service receipt gives a null result and leaves the
        // cache empty.
        assertNull(await(client.results("nowhere")));
        assertTrue(client.resultsCache.isEmpty());
    }

    @Test
    public void aBatchWhollyOnDiskIsReadFromDisk() throws Exception {
        scanFolder("a", 1L);
        scanFolder("b", 2L);

        Map<String, EarningResults> results = await(client.results("a", "b"));

        assertEquals(2, results.size());
        assertEquals(2L, results.get("b").results().submissionDate().getTime());
        assertNull(results.get("a").webResults);
        // Reading from disk does not fill resultsCache.
        assertTrue(client.resultsCache.isEmpty());
    }

    @Test
    public void aBatchWithOneIdMissingIsLoadedWhollyFromTheService() throws Exception {
        // "a" has a folder but "b" does not, so both come from the service. a's banner 5 proves
        // its folder was not read.
        scanFolder("a", 1L);
        serviceReceipt("a", 5);
        serviceReceipt("b", 6);

        Map<String, EarningResults> results = await(client.results("a", "b"));

        assertEquals(2, results.size());
        assertEquals(5, results.get("a").webResults.bannerId());
        assertEquals(6, results.get("b").webResults.bannerId());
        waitFor(() -> client.resultsCache.containsKey("b"));
        assertEquals(6, client.resultsCache.get("b").bannerId());
    }
}
