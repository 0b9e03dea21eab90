/*
 * Runs MissedEarningsClient.corrections from end to end. Products are enriched from products.json
 * and promotions are qualified from promotions.json, both in the folder named by
 * earnings.stubs.data. A form is posted to CorrectionsEndpoint, which writes it to
 * forms/<id>.form, and the outcomes are checked in the log. Before each test, startStandIns starts
 * the endpoint, publishes its URL in earnings.stubs.baseUrl, initializes the SDK with a user id
 * and two keys, and then builds the client. Each test awaits the returned Task through
 * SdkTestSupport.await, which keeps the main looper idling.
 */
package com.microblink.earnings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.microblink.core.Activation;
import com.microblink.core.Product;
import com.microblink.core.Promotion;
import com.microblink.core.Retailer;
import com.microblink.core.ScanResults;
import com.microblink.core.StringType;
import com.microblink.core.internal.SerializationUtils;
import com.microblink.core.internal.services.Receipt;
import com.microblink.core.internal.services.ReceiptInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import endpoint.CorrectionsEndpoint;

@RunWith(RobolectricTestRunner.class)
public class MissedEarningsCorrectionsTest extends SdkTestSupport {

    /**
     * JSON written with single quotes, which write turns into double quotes. Product 111 has full
     * details and 333 is flagged sensitive. Product 222 is absent, so a scan line with that number
     * stays unenriched.
     */
    private static final String PRODUCTS = "[{'productNumber':'111','brand':'Acme','productName':'Acme Cola',"
            + "'upc':'0001','imageUrl':'http://img/cola','category':'Drinks'},"
            + "{'productNumber':'333','brand':'Quiet','sensitive':true}]";
    /**
     * cola and soda both qualify on product 111, with rewards 2.5 and 3. chips needs product 999,
     * which no scan here contains, so it can only end up unqualified.
     */
    private static final String PROMOTIONS = "[{'slug':'cola','reward':2.5,'productNumbers':['111']},"
            + "{'slug':'chips','reward':1,'productNumbers':['999']},"
            + "{'slug':'soda','reward':3,'productNumbers':['111']}]";

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /**
     * Passed to the overloads of corrections and results that take an executor. stopStandIns shuts
     * it down after each test.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private CorrectionsEndpoint endpoint;
    private File forms;
    private MissedEarningsClient client;

    @Before
    public void startStandIns() throws IOException {
        // Both properties are set before the SDK is initialized and the client is built.
        // SdkTestSupport.clearProperties removes them after each test.
        System.setProperty("earnings.stubs.data", data.getRoot().getAbsolutePath());
        forms = new File(data.getRoot(), "forms");
        // The endpoint writes each posted form into this folder. The folder is created only when
        // something is posted, which the no-promotions test relies on.
        endpoint = new CorrectionsEndpoint(forms);
        System.setProperty("earnings.stubs.baseUrl", endpoint.start());
        write("products.json", PRODUCTS);
        BlinkReceiptEarningSdk.initialize(context, "a-key", new RecordingCallback());
        BlinkReceiptEarningSdk.clientUserId("user-1");
        BlinkReceiptEarningSdk.webApiKey("web-key");
        BlinkReceiptEarningSdk.productIntelligenceKey("intel-key");
        client = new MissedEarningsClient(context);
    }

    @After
    public void stopStandIns() {
        endpoint.stop();
        executor.shutdownNow();
    }

    /**
     * Creates parent folders, so nested names such as "receipts/w1.json" work. Every apostrophe
     * becomes a double quote, so the JSON values used here must not contain apostrophes.
     */
    private void write(String name, String json) throws IOException {
        File file = new File(data.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }

    private static Product product(String number) {
        return Product.newBuilder().productNumber(new StringType(number)).build();
    }

    /**
     * Each scan carries retailer 12, which reappears as "banner 12" in the log. The products go
     * into a mutable ArrayList rather than the fixed-size list from Arrays.asList.
     */
    private static ScanResults scan(String id, Product... products) {
        return new ScanResults().blinkReceiptId(id).retailerId(new Retailer(12))
                .products(new ArrayList<>(Arrays.asList(products)));
    }

    /**
     * Waits until the client has logged the fields for this receipt, and only then reads
     * forms/<id>.form as UTF-8.
     */
    private String form(String id) throws Exception {
        waitFor(() -> loggedContaining("fields for receipt " + id));
        return new String(Files.readAllBytes(new File(forms, id + ".form").toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Keeps the promotions' order, so the assertions compare ordered lists.
     */
    private static List<String> slugs(List<Promotion> promotions) {
        List<String> slugs = new ArrayList<>();
        for (Promotion promotion : promotions) {
            slugs.add(promotion.slug());
        }
        return slugs;
    }

    @Test
    public void correctionsEnrichQualifyPostAndReport() throws Exception {
        write("promotions.json", PROMOTIONS);

        // Only cola and chips are asked for. cola qualifies through product 111, and chips needs
        // 999, so it lands in unqualified. soda also matches 111 but was not asked for, so it
        // appears in neither list.
        ScanResults corrected = await(client.corrections(scan("c1", product("111"), product("222")),
                Arrays.asList("cola", "chips")));

        Product cola = corrected.products().get(0);
        assertEquals("Acme", cola.brand());
        assertEquals("Acme Cola", cola.productName());
        assertEquals("Drinks", cola.category());
        // Product 222 has no entry in products.json, so its brand stays null.
        assertNull(corrected.products().get(1).brand());
        assertEquals(Collections.singletonList("cola"), slugs(corrected.qualified()));
        assertEquals(Collections.singletonList("chips"), slugs(corrected.unqualified()));
        String form = form("c1");
        assertTrue(form.contains("blink_receipt_id=c1\n"));
        assertTrue(form.contains("products[0][brand]=Acme\n"));
        // Products are indexed by their position in the scan. The unenriched product is still
        // sent, with its receipt product number.
        assertTrue(form.contains("products[1][receipt_product_number]=222\n"));
        assertTrue(form.contains("qualified_promotions[0][slug]=cola\n"));
        // The qualification pairs 0, the position of product 111 in the scan, with its number 111.
        assertTrue(form.contains("qualified_promotions[0][qualifications][0]=0,111\n"));
        // The report is logged later than the form, so it is waited for. It carries the user id
        // and the web API key set up in startStandIns.
        waitFor(() -> loggedContaining("client_user_id=user-1, license=web-key"));
        // The banner is the scan's retailer 12. The country is US because no countryCode was set,
        // and the product intelligence key is used.
        assertTrue(loggedContaining("banner 12 in US with key intel-key"));
    }

    @Test
    public void theBannerOfACachedWebResultIsUsed() throws Exception {
        // Receipt w1 has banner 40. The results call loads it and fills resultsCache after the
        // Task completes, so the cache is polled before it is used.
        write("receipts/w1.json", SerializationUtils.gson.toJson(
                new ReceiptInfo(new Receipt("w1", 40, null, null, null))));
        await(client.results(executor, "w1"));
        waitFor(() -> client.resultsCache.containsKey("w1"));

        // The scan still says retailer 12, but the log must show banner 40. This proves the cached
        // web result's banner is used over the scan's retailer. countryCode returns the client, so
        // the call chains.
        await(client.countryCode("CA").corrections(executor, scan("w1", product("111"))));

        assertTrue(loggedContaining("banner 40 in CA"));
    }

    @Test
    public void productRulesKeepUserEditsAndTrimSensitiveItems() throws Exception {
        Product modified = Product.newBuilder().productNumber(new StringType("111")).modified(true)
                .brand("Mine").productName("My Cola").upc("9").imageUrl("mine").build();
        Product brandEdited = Product.newBuilder().productNumber(new StringType("111")).brandModified(true)
                .brand("Mine").productName("My Cola").build();
        Product sensitive = Product.newBuilder().productNumber(new StringType("333"))
                .description(new StringType("QUIET")).line(7).build();

        // filterSensitiveProducts returns the client, so the setting applies to this chained call.
        ScanResults corrected = await(client.filterSensitiveProducts(true)
                .corrections(executor, scan("c2", modified, brandEdited, sensitive)));

        Product first = corrected.products().get(0);
        assertEquals(Arrays.asList("Mine", "My Cola", "9", "mine"),
                Arrays.asList(first.brand(), first.productName(), first.upc(), first.imageUrl()));
        assertEquals("Drinks", first.category());
        Product second = corrected.products().get(1);
        assertEquals(Arrays.asList("Mine", "Acme Cola", "0001", "http://img/cola"),
                Arrays.asList(second.brand(), second.productName(), second.upc(), second.imageUrl()));
        Product third = corrected.products().get(2);
        assertTrue(third.sensitive());
        assertEquals(7, third.line());
        assertNull(third.description());
        assertNull(third.brand());
    }

    @Test
    public void aChangedRewardIsReportedAndAMissingOneMarksACorrection() throws Exception {
        write("promotions.json", PROMOTIONS);
        // The scan already claims cola with a reward of 1.0, and soda with no reward at all.
        ScanResults scan = scan("c3", product("111")).qualified(Arrays.asList(
                new Promotion("cola", new BigDecimal("1.0"), null),
                new Promotion("soda", null, null)));

        // The slug list is null, so the scan's own qualified promotions are checked against
        // promotions.json. Both activations are reported, including "other", which matches no
        // promotion.
        await(client.corrections(executor, scan, null,
                Arrays.asList(new Activation("cola"), new Activation("other"))));

        String form = form("c3");
        // cola's reward changed from 1.0 to 2.5, so the old value is sent on the line right after
        // its slug.
        assertTrue(form.contains("qualified_promotions[0][slug]=cola\nqualified_promotions[0][old_total_reward_value]=1.0\n"));
        // soda had no reward, so it is marked as coming from a correction and is sent the reward
        // of 3 from promotions.json.
        assertTrue(form.contains("qualified_promotions[1][slug]=soda\nqualified_promotions[1][from_correction]=true\n"));
        assertTrue(form.contains("qualified_promotions[1][total_reward_value]=3.0\n"));
        waitFor(() -> loggedContaining("activations=2"));
    }

    @Test
    public void withoutPromotionsTheResultsComeBackAndNothingIsPosted() throws Exception {
        // No promotions.json is written in this test. The same list instance must come back
        // untouched, products are still enriched, and no form is posted.
        List<Promotion> earlier = Collections.singletonList(new Promotion("cola", BigDecimal.ONE, null));
        ScanResults scan = scan("c4", product("111")).qualified(earlier);

        ScanResults corrected = await(client.corrections(executor, scan));

        assertSame(earlier, corrected.qualified());
        assertEquals("Acme", corrected.products().get(0).brand());
        assertFalse(forms.exists());
    }

    @Test
    public void anEndpointRefusalIsLoggedThroughItsErrorText() throws Exception {
        write("promotions.json", PROMOTIONS);

        // The receipt id is null. The endpoint's refusal text ends up in the log, while the Task
        // still completes, because await returns.
        await(client.corrections(executor, scan(null, product("111")), Collections.singletonList("cola"), null));

        waitFor(() -> loggedContaining("blink_receipt_id is missing from the form"));
    }
}
