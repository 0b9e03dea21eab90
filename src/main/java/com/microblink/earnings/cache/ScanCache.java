/*
 * Loads scans from local storage and passes them to remote services. Each scan lives in a
 * directory named by its id under the app's internal scans folder, holding results.json,
 * creation-time.txt and an images subfolder. The loading methods read those files first and fall
 * back to WebScanLoader when the directory or results file is missing or fails to parse. An
 * unreadable results.json is deleted, so later loads go straight to the web. listScanImages,
 * ordered by compareScanFiles, supplies the image list attached to every EarningResults. Public
 * methods catch their own exceptions, log them, and return null, the input, or an error string
 * instead of throwing.
 */
package com.microblink.earnings.cache;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.microblink.core.Activation;
import com.microblink.core.DateTime;
import com.microblink.core.FloatType;
import com.microblink.core.Product;
import com.microblink.core.Promotion;
import com.microblink.core.ScanResults;
import com.microblink.core.StringType;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.ExecutorSupplier;
import com.microblink.core.internal.IOUtils;
import com.microblink.core.internal.PricingUtils;
import com.microblink.core.internal.ProductIntelProductMapper;
import com.microblink.core.internal.SerializationUtils;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.TasksCompat;
import com.microblink.core.internal.TypeValueUtils;
import com.microblink.core.internal.WebScanResults;
import com.microblink.core.internal.services.ActivationFilter;
import com.microblink.core.internal.services.LookupSearch;
import com.microblink.core.internal.services.ProductIntelLookupResults;
import com.microblink.core.internal.services.ProductIntelProduct;
import com.microblink.core.internal.services.ProductIntelResult;
import com.microblink.core.internal.services.ProductIntelResults;
import com.microblink.core.internal.services.ProductIntelServiceImpl;
import com.microblink.core.internal.services.PromotionQuery;
import com.microblink.core.internal.services.PromotionServiceImpl;
import com.microblink.core.internal.services.Promotions;
import com.microblink.core.internal.services.ReceiptServiceImpl;
import com.microblink.core.internal.services.ServiceGenerator;
import com.microblink.earnings.BlinkReceiptEarningSdk;
import com.microblink.earnings.EarningResults;
import com.microblink.earnings.mapping.ScanResultsFlattener;
import com.microblink.earnings.submission.FormPoster;
import com.microblink.logcat.LogcatManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

/**
 * This class handles various operations on scans including
 * - loading scans and their images from the cache
 * - loading scan results from the web
 * - fetching promotions
 * - getting product intel
 * - submitting receipt corrections
 */
public final class ScanCache {
    /**
     * Holds the application context taken from the constructor argument, so every file lookup
     * resolves against the app's files directory.
     */
    @NonNull
    public final Context context;
    @NonNull
    public final PromotionServiceImpl promotionService;
    /**
     * Fetches scan results from the web whenever local files are missing or unreadable; all the
     * loading methods share it.
     */
    @NonNull
    public final WebScanLoader webScanLoader;
    /**
     * Built once in the constructor, reading the product intelligence key at that moment.
     */
    public final ProductIntelServiceImpl productIntelService;

    /**
     * Create a new ScanCache object for orchestrating how scans from
     * the cache are loaded
     *
     * @param context Context
     */
    public ScanCache(@NonNull Context context) {
        // requireNonNull throws NullPointerException for a null context before any service is
        // created.
        this.context = Objects.requireNonNull(context).getApplicationContext();
        this.promotionService = new PromotionServiceImpl();
        this.webScanLoader = new WebScanLoader(context, new ReceiptServiceImpl());
        this.productIntelService = new ProductIntelServiceImpl(
                context,
                BlinkReceiptEarningSdk.productIntelligenceKey()
        );
    }

    /**
     * Order image files by the number that follows the last underscore
     * in their names, in ascending order.
     *
     * @param one first file
     * @param two second file
     * @return int
     */
    public final int compareScanFiles(File one, File two) {
        // Only the part after the last underscore is compared; a name with no underscore is parsed
        // whole, so "7" compares as 7.
        try {
            String leftStr = IOUtils.fileNameWithoutExtension(one);
            int index = leftStr.lastIndexOf("_");
            if (index >= 0) {
                leftStr = leftStr.substring(index + 1);
            }
            String rightStr = IOUtils.fileNameWithoutExtension(two);
            index = rightStr.lastIndexOf("_");
            if (index >= 0) {
                rightStr = rightStr.substring(index + 1);
            }
            // The comparison is numeric, so "page_2" sorts before "page_10" because 2 < 10,
            // whereas a string comparison would put "page_10" first.
            return Integer.compare(Integer.parseInt(leftStr), Integer.parseInt(rightStr));
        } catch (Exception ex) {
            LogcatManager.event().exception(() -> ex);
            // Any unparsable suffix, such as "cover" in "scan_cover", makes the pair compare as
            // equal instead of failing the whole sort.
            return 0;
        }
    }

    /**
     * Load the earning results only associated with a scan
     *
     * @param scanId String
     * @return EarningResults | null
     */
    @Nullable
    public final EarningResults loadEarningResults(@NonNull String scanId) {
        File dir;
        File results;
        try {
            // mkdirs makes sure the scans folder exists, so listFiles returns an array, empty on
            // first use, instead of null.
            File scansDir = new File(context.getFilesDir(), "/microblink/internal/scans");
            scansDir.mkdirs();
            // NameFilter ignores case, so a directory called ABC123 is found for scanId abc123.
            File[] matches = scansDir.listFiles(new NameFilter(scanId));
            if (matches == null || matches.length <= 0) {
                // if there are no files found attempt to retrieve them on the web
                WebScanResults web = this.webScanLoader.fetchWebScanResults(scanId);
                if (web != null) {
                    // The web result supplies the ScanResults, but images still come from disk, so
                    // the image list is null when no local directory exists.
                    return new EarningResults(web.results(), this.listScanImages(scanId), web);
                }
                return null;
            }
            // Only the first match is used; listFiles guarantees no order if several names match
            // ignoring case.
            dir = matches[0];
            // A plain file carrying the scan's name yields null directly, with no web fallback.
            if (dir == null || !dir.isDirectory()) {
                return null;
            }
            // dir and results are assigned here so the parsing step below, outside this try, can
            // use them and route its own failures to the delete-and-refetch path.
            results = new File(dir.getAbsolutePath(), "results.json");
            if (!results.exists()) {
                // if there are no files found attempt to retrieve them on the web
                WebScanResults web = this.webScanLoader.fetchWebScanResults(scanId);
                if (web != null) {
                    return new EarningResults(web.results(), this.listScanImages(scanId), web);
                }
                return null;
            }
        } catch (Exception ex) {
            LogcatManager.event().exception(() -> ex);
            return null;
        }
        try {
            // creation-time.txt must hold epoch milliseconds as a decimal long. A missing or
            // non-numeric value throws and ends in the same fallback as malformed JSON. For
            // example, "1700000000000" becomes a Date in November 2023.
            return new EarningResults(
                    SerializationUtils.gson.fromJson(IOUtils.tryReadFile(results), ScanResults.class)
                            .submissionDate(
                                    new Date(Long.parseLong(
                                            IOUtils.tryReadFile(new File(dir.getAbsolutePath(), "creation-time.txt"))
                                    ))
                            ),
                    this.listScanImages(scanId)
            );
        } catch (Exception ex) {
            try {
                LogcatManager.event().exception(() -> ex);
                // Deleting results.json makes the next call skip parsing and go to the web
                // directly, because the exists check above then fails.
                results.delete();
                // attempt to load results on the web
                WebScanResults web = this.webScanLoader.fetchWebScanResults(scanId);
                if (web != null) {
                    return new EarningResults(web.results(), this.listScanImages(scanId), web);
                }
                return null;
            } catch (Exception inner) {
                LogcatManager.event().exception(() -> inner);
                return null;
            }
        }
    }

    /**
     * Fetch the promotions available for the given scan results.
     *
     * @param results          ScanResults
     * @param slugs            List<String>
     * @param userActivations  List<Activation>
     * @param channel          StringType
     * @return Promotions
     */
    @Nullable
    public final Promotions fetchPromotions(
            @NonNull ScanResults results,
            @Nullable List<String> slugs,
            @Nullable List<Activation> userActivations,
            @Nullable StringType channel
    ) {
        try {
            // Every query field is read from the results up front. Any exception here, for example
            // from a null retailerId, is caught below and turns into a null return.
            Date submissionDate = results.submissionDate();
            String merchantName = TypeValueUtils.value(results.merchantName());
            int bannerId = results.retailerId().bannerId();
            String storeState = TypeValueUtils.value(results.storeState());
            String storeZip = TypeValueUtils.value(results.storeZip());
            // A missing total goes through TypeValueUtils.value, while the subtotal is checked
            // separately so it can stay null in the query.
            float totalPrice = TypeValueUtils.value(results.total());
            FloatType subTotal = results.subtotal();
            List<Product> products = results.products();
            // Receipt date and receipt time are merged into one DateTime for the query.
            DateTime receiptDate = new DateTime().date(results.receiptDate()).time(results.receiptTime());
            // The query gets an empty activation list when the user has none. Otherwise
            // ActivationFilter narrows the user's activations by the same slugs sent with the
            // query.
            List<Activation> activations = new ArrayList<>();
            if (!CollectionUtils.isNullOrEmpty(userActivations)) {
                activations = new ActivationFilter(slugs).filter(userActivations);
            }
            // The promotion call runs synchronously on the caller's thread. The client user id and
            // license key are read from the SDK at call time, and the submission date comes from
            // the results, possibly null.
            return this.promotionService.promotions(
                    results.blinkReceiptId(),
                    new PromotionQuery(
                            receiptDate,
                            merchantName,
                            bannerId,
                            storeState,
                            storeZip,
                            totalPrice,
                            subTotal != null ? TypeValueUtils.value(subTotal) : null,
                            products,
                            false,
                            Boolean.TRUE,
                            channel
                    )
                            .slugs(slugs)
                            .clientUserId(BlinkReceiptEarningSdk.clientUserId())
                            .license(BlinkReceiptEarningSdk.webApiKey())
                            .submissionDate(submissionDate)
                            .pvpActivations(activations)
            );
        } catch (Exception ex) {
            LogcatManager.event().exception(() -> ex);
            return null;
        }
    }

    /**
     * Describe promotions using the promotion service's debug output
     *
     * @param promotions Promotions
     * @return String
     */
    @NonNull
    public final String describePromotions(@NonNull Promotions promotions) {
        // The description is built from the promotions' own code, fields, id and duration. On
        // failure the exception text is returned, so callers always receive a string.
        try {
            return promotionService.debug(
                    promotions.code(),
                    promotions.fields(),
                    promotions,
                    promotions.id(),
                    promotions.duration()
            );
        } catch (Exception ex) {
            LogcatManager.event().exception(() -> ex);
            return ex.toString();
        }
    }

    /**
     * Submit a corrections request given the scan results
     * and any promotions
     *
     * @param scan ScanResults
     * @param promotions List<Promotion>
     * @return String response body or error message
     */
    @NonNull
    @WorkerThread
    public final String submitCorrections(@NonNull ScanResults scan, @Nullable List<Promotion> promotions) {
        try {
            // A service instance is created on every call. ScanResultsFlattener turns the scan and
            // any promotions into the flat map sent as the request.
            FormPoster service = ServiceGenerator.getInstance().createService(
                    FormPoster.class
            );
            Call<String> call = service.postForm(
                    "https://licensing.vendor.example/api/receipt_corrections",
                    new ScanResultsFlattener(promotions).toFlatMap(scan)
            );
            // execute blocks the calling thread until the response or a network error arrives,
            // which is why the method is marked for worker threads.
            Response<String> result = call.execute();
            // Every outcome is a string: the body on success, a fixed message when a successful
            // body is empty, the service's error text for non-2xx responses, or the exception
            // text.
            if (result.isSuccessful()) {
                String body = result.body();
                if (!StringUtils.isNullOrEmpty(body)) {
                    return body;
                }
                return "unable to serialize body from response";
            }
            return ServiceGenerator.getInstance().errorMessage(result.errorBody());
        } catch (Exception ex) {
            LogcatManager.event().exception(() -> ex);
            return ex.toString();
        }
    }

    /**
     * Synchronously fetch product intel results for the given scan results
     *
     * @param executor          Executor
     * @param scanResults       ScanResults
     * @param merchantId        int
     * @param trimSensitive     boolean
     * @param countryCode       String
     * @return ScanResults
     */
    @NonNull
    public final ScanResults applyProductIntel(
            @NonNull Executor executor,
            @NonNull ScanResults scanResults,
            int merchantId,
            boolean trimSensitive,
            @Nullable String countryCode
    ) {
        // Works in three stages. It builds one LookupSearch per product, waits up to 15 seconds
        // for the search, then rebuilds each matched product from its lookup result. Any failure
        // ends with scanResults returned as it stands.
        try {
            List<Product> products = scanResults.products();
            if (CollectionUtils.isNullOrEmpty(products)) {
                return scanResults;
            }
            List<LookupSearch> searches = CollectionUtils.newArrayList();
            // The loop index i, not Product.line(), is sent as the line, so a result's
            // productIndex points straight back into this list. Null entries are skipped but still
            // use up an index.
            for (int i = 0; i < products.size(); i++) {
                Product product = products.get(i);
                if (product == null) {
                    continue;
                }
                String description = TypeValueUtils.value(product.description());
                String productNumber = TypeValueUtils.value(product.productNumber());
                float unitPrice = TypeValueUtils.value(product.unitPrice());
                List<Product> subProducts = product.subProducts();
                // Only sub-product descriptions are forwarded, one string per non-null
                // sub-product, in their original order.
                List<String> subProductsRsd = new ArrayList<>();
                if (!CollectionUtils.isNullOrEmpty(subProducts)) {
                    for (Product subProduct : subProducts) {
                        if (subProduct != null) {
                            subProductsRsd.add(TypeValueUtils.value(subProduct.description()));
                        }
                    }
                }
                float quantityValue = TypeValueUtils.value(product.quantity());
                // A missing full price is sent as the fallback -31000.0F passed to
                // PricingUtils.valueOrDefault.
                float fullPriceValue = PricingUtils.valueOrDefault(product.fullPrice(), -31000.0F);
                // hasWeight is true for a positive quantity with a fractional part. For 1.5, 1500
                // % 1000 = 500, which is true; for 2, 2000 % 1000 = 0, which is false; for 0 or a
                // negative quantity it is always false.
                searches.add(
                        LookupSearch.newBuilder()
                                .description(description)
                                .productNumber(productNumber)
                                .unitPrice(unitPrice)
                                .line(i)
                                .fullPrice(fullPriceValue)
                                .subProductsRsd(subProductsRsd)
                                .hasWeight(quantityValue > 0 && (quantityValue * 1000) % 1000 != 0)
                                .build()
                );
            }
            // The list is empty only when every product entry was null.
            if (CollectionUtils.isNullOrEmpty(searches)) {
                LogcatManager.event().debug(
                        () -> "no product searches found!"
                );
                return scanResults;
            }
            // The search runs on the caller's executor, with the merchant id and country code
            // forwarded unchanged.
            Task<ProductIntelLookupResults> results = this.productIntelService
                    .search(executor, searches, merchantId, null, countryCode, true, false);
            // wait for completion
            ProductIntelLookupResults rawResults = Tasks.await(results, 15L, TimeUnit.SECONDS);
            // A missing envelope, data block or result list all leave the scan unchanged.
            ProductIntelResults data = rawResults != null ? rawResults.data() : null;
            List<ProductIntelResult> result = data != null ? data.results() : null;
            if (CollectionUtils.isNullOrEmpty(result)) {
                return scanResults;
            }
            ProductIntelProductMapper mapper = new ProductIntelProductMapper();
            for (ProductIntelResult item : result) {
                int index = item.productIndex();
                // Results carrying productIndex -10 are logged and skipped. Any other out-of-range
                // index is skipped silently by the bounds check below.
                if (index == -10) {
                    LogcatManager.event().debug(
                            () -> "Invalid product intel index"
                    );
                    continue;
                }
                if (index >= 0 && index < products.size()) {
                    try {
                        Product origin = products.get(index);
                        if (origin != null) {
                            // sensitive items keep only their line
                            if (trimSensitive && item.sensitive()) {
                                products.set(index, Product.newBuilder().sensitive(true).line(origin.line()).build());
                                continue;
                            }

                            // Possible matches are mapped only when present; otherwise
                            // possibleProducts is set to null, replacing whatever the original
                            // held.
                            List<ProductIntelProduct> matches = item.possibleMatches();
                            List<Product> possible = null;
                            if (!CollectionUtils.isNullOrEmpty(matches)) {
                                possible = mapper.transform(matches);
                            }

                            // These start as the original values and are overwritten only under
                            // the rules below.
                            String brand         = origin.brand();
                            String category      = origin.category();
                            String upc           = origin.upc();
                            String imageUrl      = origin.imageUrl();
                            String productName   = origin.productName();
                            String size          = origin.size();
                            String rewardsGroup          = origin.rewardsGroup();
                            String competitorRewardsGroup          = origin.competitorRewardsGroup();
                            double probability   = origin.probability();
                            ProductIntelProduct detected = item.product();

                            // These start null and stay null when the result has no detected
                            // product, so such a result clears any earlier values held in them.
                            String detectedBlinkReceiptBrand    = null;
                            String detectedBlinkReceiptCategory = null;
                            Map<String, String> extendedFields = null;
                            List<String> attributes = null;
                            String sector = null;
                            String department = null;
                            String majorCategory = null;
                            String subCategory = null;
                            String itemType = null;

                            if (detected != null) {
                                // When origin.modified() is true, the user's brand, UPC, name and
                                // image are all kept. Otherwise each is replaced only if its own
                                // modified flag is false and the detected value is non-empty. For
                                // example, with brandModified false, a detected brand "X" replaces
                                // the brand, while a detected "" keeps the original.
                                if (!origin.modified()) {
                                    String detectedBrand = detected.brand();
                                    if (!origin.brandModified() && !StringUtils.isNullOrEmpty(detectedBrand)) {
                                        brand = detectedBrand;
                                    }

                                    String detectedUpc = detected.upc();
                                    if (!origin.upcModified() && !StringUtils.isNullOrEmpty(detectedUpc)) {
                                        upc = detectedUpc;
                                    }

                                    String detectedProdName = detected.productName();
                                    if (!origin.productNameModified() && !StringUtils.isNullOrEmpty(detectedProdName)) {
                                        productName = detectedProdName;
                                    }

                                    String detectedImgUrl = detected.imageUrl();
                                    if (!origin.imageUrlModified() && !StringUtils.isNullOrEmpty(detectedImgUrl)) {
                                        imageUrl = detectedImgUrl;
                                    }
                                }
                                // These follow the detection unconditionally, even when it
                                // supplies null, so a detected product without a category clears
                                // the original category.
                                category             = detected.category();
                                size                 = detected.size();
                                rewardsGroup         = detected.rewardsGroup();
                                competitorRewardsGroup         = detected.competitorRewardsGroup();
                                probability          = detected.probability();
                                detectedBlinkReceiptBrand    = detected.blinkReceiptBrand();
                                detectedBlinkReceiptCategory = detected.blinkReceiptCategory();
                                extendedFields = detected.extendedFields();
                                attributes = detected.attributes();
                                sector = detected.sector();
                                department = detected.department();
                                majorCategory = detected.majorCategory();
                                subCategory = detected.subCategory();
                                itemType = detected.itemType();
                            }

                            // A new Product is built rather than changing origin. Receipt-side
                            // data such as number, description, quantity, prices and line is
                            // copied unchanged, the corrected fields take origin's original
                            // values, and the modified flags are copied as they are.
                            Product updated = Product.newBuilder()
                                    .productNumber(origin.productNumber())
                                    .added(origin.added())
                                    .description(origin.description())
                                    .quantity(origin.quantity())
                                    .unitPrice(origin.unitPrice())
                                    .unitOfMeasure(origin.unitOfMeasure())
                                    .totalPrice(origin.totalPrice())
                                    .fullPrice(origin.fullPrice())
                                    .line(origin.line())
                                    .productName(productName)
                                    .brand(brand)
                                    .category(category)
                                    .size(size)
                                    .rewardsGroup(rewardsGroup)
                                    .competitorRewardsGroup(competitorRewardsGroup)
                                    .upc(upc)
                                    .imageUrl(imageUrl)
                                    .additionalLines(origin.additionalLines())
                                    .priceAfterCoupons(origin.priceAfterCoupons())
                                    .shippingStatus(origin.shippingStatus())
                                    .voided(origin.voided())
                                    .probability(probability)
                                    .possibleProducts(possible)
                                    .subProducts(origin.subProducts())
                                    .sensitive(origin.sensitive())
                                    .blinkReceiptBrand(detectedBlinkReceiptBrand)
                                    .blinkReceiptCategory(detectedBlinkReceiptCategory)
                                    .extendedFields(extendedFields)
                                    .correctedBrand(origin.originalBrand())
                                    .correctedUpc(origin.originalUpc())
                                    .correctedProductName(origin.originalProductName())
                                    .correctedImageUrl(origin.originalImageUrl())
                                    .correctedTotalPrice(origin.originalTotalPrice())
                                    .correctedQuantity(origin.originalQuantity())
                                    .modified(origin.modified())
                                    .upcModified(origin.upcModified())
                                    .imageUrlModified(origin.imageUrlModified())
                                    .productNameModified(origin.productNameModified())
                                    .brandModified(origin.brandModified())
                                    .fuelType(origin.fuelType())
                                    .attributes(attributes)
                                    .sector(sector)
                                    .department(department)
                                    .majorCategory(majorCategory)
                                    .subCategory(subCategory)
                                    .itemType(itemType)
                                    .build();
                            // The entry is replaced in the products list read above, at the same
                            // index the search was built from.
                            products.set(index, updated);
                        }
                    } catch (Exception ex) {
                        // A failure on one product is logged and the loop moves on to the next
                        // result.
                        LogcatManager.event().exception(() -> ex);
                    }
                }
            }

        } catch (Exception ex) {
            LogcatManager.event().exception(() -> ex);
        }
        return scanResults;
    }

    /**
     * Load the given scans from the web in parallel, waiting up to 15 seconds
     * for all of them to complete.
     *
     * @param scanIds List<String>
     * @return HashMap<String, EarningResults>
     */
    @NonNull
    public final HashMap<String, EarningResults> loadResultsAsync(@NonNull String... scanIds) {
        // Filled by the success listeners as tasks finish, keyed by the blinkReceiptId inside each
        // web result rather than by the requested id.
        HashMap<String, EarningResults> results = new HashMap<>();
        try {
            Executor network = ExecutorSupplier.getInstance().io();
            List<Task<?>> tasks = new ArrayList<>();
            for (String scanId : scanIds) {
                try {
                    // A web error becomes a null result, so the task still succeeds and the
                    // listener just skips it.
                    Callable<WebScanResults> task = () -> {
                        try {
                            return this.webScanLoader.fetchWebScanResults(scanId);
                        } catch (Exception ex) {
                            LogcatManager.event().exception(() -> ex);
                            return null;
                        }
                    };
                    // Each fetch runs on the shared io executor, and the listener also reads the
                    // local image list for the returned id.
                    Task<?> result = TasksCompat.INSTANCE.call(network, task)
                            .addOnSuccessListener(scanResults -> {
                                if (scanResults != null) {
                                    try {
                                        ScanResults resultInner = scanResults.results();
                                        String id = resultInner.blinkReceiptId();
                                        // A result without an id is dropped, because there is no
                                        // key to store it under.
                                        if (StringUtils.isNullOrEmpty(id)) {
                                            return;
                                        }
                                        results.put(
                                                id,
                                                new EarningResults(
                                                        resultInner,
                                                        listScanImages(id),
                                                        scanResults
                                                )
                                        );
                                    } catch (Exception ex) {
                                        LogcatManager.event().exception(() -> ex);
                                    }
                                }
                            });
                    tasks.add(result);
                } catch (Exception ex) {
                    LogcatManager.event().exception(() -> ex);
                }
            }
            // With no scan ids there is nothing to wait for, and an empty map is returned.
            if (CollectionUtils.isNullOrEmpty(tasks)) {
                return results;
            }
            // whenAllComplete waits for every task. After 15 seconds await throws, the exception
            // is logged, and the map is returned with whatever entries were added by then.
            Tasks.await(Tasks.whenAllComplete(tasks), 15L, TimeUnit.SECONDS);
        } catch (Exception ex) {
            LogcatManager.event().exception(() -> ex);
        }
        return results;
    }

    /**
     * Synchronously load the given results from the disk.
     * Results that are missing or can't be parsed are loaded from the web.
     *
     * @param scanIds List<String>
     * @return Map<String, EarningResults>
     */
    @Nullable
    public final Map<String, EarningResults> loadAllResults(@NonNull String... scanIds) {
        try {
            File scansDir = new File(context.getFilesDir(), "/microblink/internal/scans");
            scansDir.mkdirs();
            // NameListFilter matches names exactly, case included, unlike the NameFilter used by
            // the single-scan methods.
            File[] matches = scansDir.listFiles(new NameListFilter(scanIds));
            // The disk path is used only when every id has a match. One missing id, or a repeated
            // id, sends the whole batch to the web. For example, ids [a, b] with only a on disk
            // give 1 != 2, so both load remotely.
            if (matches == null || matches.length != scanIds.length) {
                return this.loadResultsAsync(scanIds);
            }
            // Keyed by directory name, which equals the requested id because the filter matches
            // exactly.
            HashMap<String, EarningResults> results = new HashMap<>();
            for (File dir : matches) {
                if (dir == null) {
                    continue;
                }
                String scanId;
                File result;
                try {
                    // A matching plain file is skipped with no web fallback, so that id is simply
                    // absent from the map.
                    if (!dir.isDirectory()) {
                        continue;
                    }
                    scanId = dir.getName();
                    if (StringUtils.isNullOrEmpty(scanId)) {
                        continue;
                    }
                    result = new File(dir.getAbsolutePath(), "results.json");
                    if (!result.exists()) {
                        // A directory without results.json is fetched from the web on its own, and
                        // its entry is keyed by the id in the web result.
                        results.putAll(this.loadResultsAsync(scanId));
                        continue;
                    }
                } catch (Exception ex) {
                    LogcatManager.event().exception(() -> ex);
                    continue;
                }
                try {
                    results.put(
                            scanId,
                            new EarningResults(
                                    SerializationUtils.gson.fromJson(IOUtils.tryReadFile(result), ScanResults.class)
                                            .submissionDate(
                                                    new Date(Long.parseLong(IOUtils.tryReadFile(new File(dir.getAbsolutePath(), "creation-time.txt"))))
                                            ),
                                    this.listScanImages(scanId)
                            )
                    );
                } catch (Exception ex) {
                    try {
                        LogcatManager.event().exception(() -> ex);
                        // Deleting the unreadable file sends the next load of this id straight to
                        // the web through the exists check.
                        result.delete();
                        results.putAll(loadResultsAsync(scanId));
                    } catch (Exception inner) {
                        LogcatManager.event().exception(() -> inner);
                    }
                }
            }
            return results;
        } catch (Exception ex) {
            LogcatManager.event().exception(() -> ex);
            // Null comes back only when listing the scans folder fails; per-scan failures just
            // leave that id out of the map.
            return null;
        }
    }

    /**
     * Synchronously list all images on disk for a specific submission.
     * There must be at least 1 image on disk.
     *
     * @param scanId String
     * @return ArrayList<File> | null
     */
    @Nullable
    public final ArrayList<File> listScanImages(@NonNull String scanId) {
        ArrayList<File> existing;
        try {
            File scansDir = new File(context.getFilesDir(), "/microblink/internal/scans");
            scansDir.mkdirs();
            File[] matches = scansDir.listFiles(new NameFilter(scanId));
            if (matches == null || matches.length <= 0) {
                return null;
            }
            File dir = matches[0];
            if (dir == null || !dir.isDirectory()) {
                return null;
            }
            // Every entry in the images subfolder is listed without filtering, so any extra file
            // there is returned and sorted along with the rest.
            File[] images = new File(dir.getAbsolutePath(), ImagePaths.IMAGES_DIR).listFiles();
            // An empty images folder is treated like a missing one and yields null, never an empty
            // list.
            if (images == null || images.length <= 0) {
                return null;
            }
            existing = new ArrayList<>(Arrays.asList(images));
            //in case of 1 or 0 elements sorting is unnecessary
            if (existing.size() <= 1) {
                return existing;
            }
        } catch (Exception ex) {
            LogcatManager.event().exception(() -> ex);
            return null;
        }
        try {
            // If sorting throws, the failure is logged and the list is returned in listFiles
            // order.
            Collections.sort(existing, this::compareScanFiles);
        } catch (Exception ex) {
            LogcatManager.event().exception(() -> ex);
        }
        return existing;
    }
}
