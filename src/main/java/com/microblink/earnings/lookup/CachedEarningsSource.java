/*
 * Loads earning results for receipt ids from per-receipt directories in the app's scans folder, or
 * from the web source when nothing usable is cached there. Each cached directory holds
 * results.json, creation-time.txt and an images folder. The same object also sends promotion
 * queries, promotion debug requests and correction forms to remote services, and enriches a
 * result's products with product-intelligence matches. The four collaborators are created once in
 * the constructor and shared by every call. Most methods log failures and return null, an empty
 * map or the input unchanged instead of throwing. The web fetches, the 15-second Tasks.await calls
 * and the synchronous HTTP post block, so callers should keep them off the main thread.
 */
package com.microblink.earnings.lookup;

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
import com.microblink.core.internal.services.ProductIntelService;
import com.microblink.core.internal.services.ProductIntelServiceImpl;
import com.microblink.core.internal.services.PromotionQuery;
import com.microblink.core.internal.services.PromotionService;
import com.microblink.core.internal.services.PromotionServiceImpl;
import com.microblink.core.internal.services.Promotions;
import com.microblink.core.internal.services.ReceiptServiceImpl;
import com.microblink.core.internal.services.ServiceGenerator;
import com.microblink.earnings.BlinkReceiptEarningSdk;
import com.microblink.earnings.EarningResults;
import com.microblink.earnings.submission.FormPoster;
import com.microblink.earnings.submission.ReceiptFormMapper;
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
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

public final class CachedEarningsSource implements EarningsSource {

    /**
     * Application context, used only to resolve the scans directory.
     */
    @NonNull
    public final Context appContext;

    @NonNull
    public final PromotionService promotionService;

    /**
     * Fallback for any receipt whose directory or results.json is missing, or whose cached files
     * fail to parse.
     */
    @NonNull
    public final ReceiptResultsSource webSource;
    /**
     * Built once at construction with the product-intelligence key read from the SDK's static
     * settings; used only by enrichWithProductIntel.
     */
    public final ProductIntelService productIntelService;

    public CachedEarningsSource(@NonNull final Context context) {
        // A null context throws here, before any service is created; the web loader below receives
        // the caller's context, not the application context.
        appContext = Objects.requireNonNull(context).getApplicationContext();

        promotionService = new PromotionServiceImpl();
        webSource = new ReceiptResultsLoader(context, new ReceiptServiceImpl());
        productIntelService = new ProductIntelServiceImpl(context, BlinkReceiptEarningSdk.productIntelligenceKey());
    }

    /**
     * Fetches every id in parallel and waits up to 15 seconds for all of them. It never returns
     * null: ids that fail, return nothing or time out are simply absent from the map.
     */
    @NonNull
    public Map<String, EarningResults> fetchFromWeb(@NonNull final String... blinkReceiptIds) {
        Map<String, EarningResults> outResults = new HashMap<>();
        try {
            Executor executor = ExecutorSupplier.getInstance().io();
            List<Task<WebScanResults>> allTasks = new ArrayList<>();
            for (final String blinkReceiptId : blinkReceiptIds) {
                try {
                    // Each id runs as its own task on the IO executor. An exception is turned into
                    // a null result, so the task succeeds and only the null check in the listener
                    // skips it.
                    Task<WebScanResults> task = TasksCompat.INSTANCE.call(executor, () -> {
                                try {
                                    return webSource.fetch(blinkReceiptId);
                                } catch (Exception e) {
                                    LogcatManager.event().exception(() -> e);
                                    return null;
                                }
                            })
                            .addOnSuccessListener(itemResults -> {
                                try {
                                    if (itemResults != null) {
                                        ScanResults results = itemResults.results();
                                        // The map key is the id inside the fetched results, not
                                        // the requested one, so a result whose own id is null or
                                        // empty is dropped.
                                        String receiptId = results.blinkReceiptId();
                                        if (StringUtils.isNullOrEmpty(receiptId)) {
                                            return;
                                        }

                                        outResults.put(receiptId,
                                                new EarningResults(results, listImages(receiptId), itemResults));
                                    }
                                } catch (Exception e) {
                                    LogcatManager.event().exception(() -> e);
                                }
                            });
                    allTasks.add(task);
                } catch (Exception e) {
                    LogcatManager.event().exception(() -> e);
                }
            }
            if (!CollectionUtils.isNullOrEmpty(allTasks)) {
                // whenAllComplete finishes once every task has either succeeded or failed. A
                // timeout from await is caught by the outer handler, and whatever entries were
                // already collected are returned.
                Task<List<Task<?>>> allJoint = Tasks.whenAllComplete(allTasks);
                Tasks.await(allJoint, 15, TimeUnit.SECONDS);
            }
        } catch (Exception e) {
            LogcatManager.event().exception(() -> e);
        }
        return outResults;
    }

    @Override
    @Nullable
    public EarningResults loadResults(@NonNull final String blinkReceiptId) {
        try {
            File scanDirs = ScanDirectories.scansDir(appContext);
            // Creating the folder first makes listFiles return an empty array on a fresh install
            // instead of null, so the empty case below goes to the web fetch.
            scanDirs.mkdirs();
            File[] founds = scanDirs.listFiles(new IgnoreCaseNameFilter(blinkReceiptId));
            if (founds == null || founds.length <= 0) {
                WebScanResults webResults = webSource.fetch(blinkReceiptId);
                if (webResults != null) {
                    return new EarningResults(webResults.results(), listImages(blinkReceiptId), webResults);
                }
                return null;
            }

            // Only the first match is used; File.listFiles gives no order guarantee, so with
            // several matches the chosen one is not fixed.
            File firstFound = founds[0];
            // A match that is a plain file yields null with no web fallback, unlike the
            // missing-directory case.
            if (firstFound == null || !firstFound.isDirectory()) {
                return null;
            }

            File resultsFile = new File(firstFound.getAbsolutePath(), "results.json");
            if (!resultsFile.exists()) {
                WebScanResults webResults = webSource.fetch(blinkReceiptId);
                if (webResults != null) {
                    return new EarningResults(webResults.results(), listImages(blinkReceiptId), webResults);
                }
                return null;
            }

            try {
                String resultsContent = IOUtils.tryReadFile(resultsFile);
                ScanResults results = SerializationUtils.gson.fromJson(resultsContent, ScanResults.class);

                String creationTimeContent = IOUtils.tryReadFile(new File(firstFound.getAbsolutePath(), "creation-time.txt"));
                // creation-time.txt must hold epoch milliseconds as decimal text. If it is missing
                // or not a number, parsing throws and the catch below runs. The parsed time
                // becomes the result's submission date.
                Date creationTime = new Date(Long.parseLong(creationTimeContent));
                results = results.submissionDate(creationTime);
                return new EarningResults(results, listImages(blinkReceiptId));
            } catch (Exception e) {
                LogcatManager.event().exception(() -> e);
                // results.json is deleted even when only creation-time.txt was bad, so later loads
                // for this id go straight to the web fetch.
                resultsFile.delete();

                WebScanResults webResults = webSource.fetch(blinkReceiptId);
                if (webResults == null) {
                    return null;
                }
                return new EarningResults(webResults.results(), listImages(blinkReceiptId), webResults);
            }
        } catch (Exception e) {
            LogcatManager.event().exception(() -> e);
        }
        return null;
    }

    @Override
    @Nullable
    public Map<String, EarningResults> loadResultsFor(@NonNull final String... blinkReceiptIds) {
        try {
            File scanDirs = ScanDirectories.scansDir(appContext);
            scanDirs.mkdirs();

            File[] founds = scanDirs.listFiles(new NameListFilter(blinkReceiptIds));
            // Example: ids A, B and C with cached directories for A and B only gives 2 != 3, so
            // fetchFromWeb(A, B, C) runs. Repeated ids also make the counts differ.
            if (founds == null || founds.length != blinkReceiptIds.length) {
                return fetchFromWeb(blinkReceiptIds);
            }

            Map<String, EarningResults> results = new HashMap<>();
            for (File found : founds) {
                if (found == null) {
                    continue;
                }

                try {
                    if (!found.isDirectory()) {
                        continue;
                    }

                    // Cached entries are keyed by the directory name rather than by the requested
                    // id string.
                    String blinkReceiptId = found.getName();
                    if (StringUtils.isNullOrEmpty(blinkReceiptId)) {
                        continue;
                    }

                    File resultsFile = new File(found.getAbsolutePath(), "results.json");
                    if (!resultsFile.exists()) {
                        // Per-receipt fallback; if the fetch fails, fetchFromWeb returns an empty
                        // map and nothing is added for this id.
                        results.putAll(fetchFromWeb(blinkReceiptId));
                        continue;
                    }

                    try {
                        String resultsContent = IOUtils.tryReadFile(resultsFile);
                        ScanResults scanResults = SerializationUtils.gson.fromJson(resultsContent, ScanResults.class);
                        String creationTimeContent = IOUtils.tryReadFile(new File(found.getAbsolutePath(), "creation-time.txt"));
                        Date creationTime = new Date(Long.parseLong(creationTimeContent));
                        scanResults = scanResults.submissionDate(creationTime);
                        results.put(blinkReceiptId, new EarningResults(scanResults, listImages(blinkReceiptId)));
                    } catch (Exception e) {
                        LogcatManager.event().exception(() -> e);
                        // Same recovery as in loadResults: drop the unreadable results.json, then
                        // fetch this one receipt from the web.
                        resultsFile.delete();
                        results.putAll(fetchFromWeb(blinkReceiptId));
                    }
                } catch (Exception e) {
                    LogcatManager.event().exception(() -> e);
                }
            }
            // Non-directory matches are skipped, so the map can hold fewer entries than ids were
            // requested.
            return results;
        } catch (Exception e) {
            LogcatManager.event().exception(() -> e);
            // This is the only null return; an empty or partial map means individual receipts
            // failed.
            return null;
        }
    }

    @Nullable
    public List<File> listImages(@NonNull final String blinkReceiptId) {
        try {
            File scanDirs = ScanDirectories.scansDir(appContext);
            scanDirs.mkdirs();
            File[] founds = scanDirs.listFiles(new IgnoreCaseNameFilter(blinkReceiptId));
            if (founds == null) {
                return null;
            }
            if (founds.length <= 0) {
                return null;
            }

            File firstFound = founds[0];
            if (firstFound == null) {
                return null;
            }
            if (!firstFound.isDirectory()) {
                return null;
            }

            File imagesDir = new File(firstFound.getAbsolutePath(), ScanDirectories.imagesSubdir);
            File[] imageFiles = imagesDir.listFiles();
            if (imageFiles == null) {
                return null;
            }
            if (imageFiles.length <= 0) {
                return null;
            }

            List<File> asList = new ArrayList<>(Arrays.asList(imageFiles));
            // Zero-length lists already returned null above; a single file needs no sorting.
            if (asList.size() <= 1) {
                return asList;
            }

            try {
                // Orders by the number after the last underscore of the name without extension.
                // Example: img_2.jpg and img_10.jpg compare as 2 < 10, whereas plain string order
                // would put img_10 first.
                Collections.sort(asList, (f1, f2) -> {
                    try {
                        String n1 = IOUtils.fileNameWithoutExtension(f1);
                        String n2 = IOUtils.fileNameWithoutExtension(f2);

                        String s1 = afterLastUnderscore(n1);
                        String s2 = afterLastUnderscore(n2);

                        int a1 = Integer.parseInt(s1);
                        int a2 = Integer.parseInt(s2);

                        return Integer.compare(a1, a2);
                    } catch (Exception e) {
                        LogcatManager.event().exception(() -> e);
                    }
                    // Names whose suffix is not an integer compare as equal to anything.
                    return 0;
                });
            } catch (Exception e) {
                // If sorting throws, the error is logged and the list is still returned in
                // whatever order it holds.
                LogcatManager.event().exception(() -> e);
            }
            return asList;
        } catch (Exception e) {
            LogcatManager.event().exception(() -> e);
        }
        return null;
    }

    @NonNull
    public String afterLastUnderscore(@NonNull final String s) {
        int idx = s.lastIndexOf("_");
        if (idx < 0) {
            return s;
        }
        return s.substring(idx + 1);
    }

    @Override
    @Nullable
    public Promotions findPromotions(@NonNull final ScanResults results,
                                     @Nullable final List<String> listOfOptInPromotions,
                                     @Nullable final List<Activation> pvpActivations,
                                     @Nullable final StringType channel) {
        try {
            Date submissionDate = results.submissionDate();

            String merchantName = TypeValueUtils.value(results.merchantName());
            // A null retailerId makes this throw, which the catch turns into a null return.
            int bannerId = results.retailerId().bannerId();
            String storeState = TypeValueUtils.value(results.storeState());
            String storeZip = TypeValueUtils.value(results.storeZip());
            float total = TypeValueUtils.value(results.total());
            FloatType subtotalType = results.subtotal();
            List<Product> itemSubtotals = results.products();
            // Receipt date and time are combined into one DateTime value for the query.
            DateTime receiptDate = new DateTime()
                    .date(results.receiptDate())
                    .time(results.receiptTime());

            // Without activations an empty list is sent, not null. With activations, they are
            // first passed through ActivationFilter built from the opt-in slugs.
            List<Activation> pvpActivationsFiltered = new ArrayList<>();
            if (!CollectionUtils.isNullOrEmpty(pvpActivations)) {
                ActivationFilter filter = new ActivationFilter(listOfOptInPromotions);
                pvpActivationsFiltered = filter.filter(pvpActivations);
            }

            return promotionService.promotions(results.blinkReceiptId(),
                    new PromotionQuery(receiptDate, merchantName, bannerId, storeState, storeZip, total,
                            subtotalType != null ? TypeValueUtils.value(subtotalType) : null,
                            itemSubtotals, false, true, channel)
                            .slugs(listOfOptInPromotions)
                            .clientUserId(BlinkReceiptEarningSdk.clientUserId())
                            .license(BlinkReceiptEarningSdk.webApiKey())
                            .submissionDate(submissionDate)
                            .pvpActivations(pvpActivationsFiltered));
        } catch (Exception e) {
            LogcatManager.event().exception(() -> e);
        }
        return null;
    }

    @Override
    @NonNull
    public String debugPromotions(@NonNull final Promotions promotions) {
        try {
            return promotionService.debug(
                    promotions.code(), promotions.fields(), promotions, promotions.id(), promotions.duration());
        } catch (Exception e) {
            LogcatManager.event().exception(() -> e);
            return e.toString();
        }
    }

    @NonNull
    @Override
    @WorkerThread
    public String submitCorrections(@NonNull final ScanResults results, @Nullable final List<Promotion> receiptCorrections) {
        try {
            FormPoster formPoster = ServiceGenerator.getInstance().createService(FormPoster.class);

            Call<String> call = formPoster.postForm(
                    "https://licensing.sdk-vendor.example/api/receipt_corrections",
                    new ReceiptFormMapper(receiptCorrections).toFormMap(results)
            );

            // execute() blocks the calling thread until the HTTP response arrives, which is why
            // the method is marked for worker threads.
            Response<String> response = call.execute();

            if (response.isSuccessful()) {
                String responseMessage = response.body();
                // A successful response with an empty body still returns a fixed explanatory
                // message instead of an empty string.
                if (StringUtils.isNullOrEmpty(responseMessage)) {
                    return "unable to serialize body from response";
                }
                return responseMessage;
            }

            return ServiceGenerator.getInstance().errorMessage(response.errorBody());
        } catch (Exception e) {
            LogcatManager.event().exception(() -> e);
            return e.toString();
        }
    }

    @Override
    @NonNull
    public ScanResults enrichWithProductIntel(@NonNull Executor executor, @NonNull ScanResults results, int merchantId, boolean tagSensitiveItems, @Nullable String countryCode) {
        try {
            List<Product> srcProducts = results.products();
            if (CollectionUtils.isNullOrEmpty(srcProducts)) {
                return results;
            }

            // Each search carries line(i), the product's position in the source list. Null
            // products are skipped without renumbering, so returned indices still point at the
            // right slot.
            List<LookupSearch> lookupSearches = CollectionUtils.newArrayList();
            for (int i = 0; i < srcProducts.size(); i++) {
                Product srcProduct = srcProducts.get(i);
                if (srcProduct == null) {
                    continue;
                }

                String description = TypeValueUtils.value(srcProduct.description());
                String productNumber = TypeValueUtils.value(srcProduct.productNumber());
                float price = TypeValueUtils.value(srcProduct.unitPrice());
                List<Product> subProductsSrc = srcProduct.subProducts();
                List<String> subProductsRsd = new ArrayList<>();
                if (!CollectionUtils.isNullOrEmpty(subProductsSrc)) {
                    for (Product subSrcProduct : subProductsSrc) {
                        if (subSrcProduct == null) {
                            continue;
                        }
                        subProductsRsd.add(TypeValueUtils.value(subSrcProduct.description()));
                    }
                }

                float quantity = TypeValueUtils.value(srcProduct.quantity());
                // When the product has no full price, the fixed fallback passed here is used
                // instead.
                float fullPrice = PricingUtils.valueOrDefault(srcProduct.fullPrice(), -31000.0F);

                // Worked numbers for hasWeight: a quantity of 1.5 gives 1500 % 1000 = 500, so
                // true; a quantity of 2 gives 2000 % 1000 = 0, so false; a quantity of 0 or less
                // is always false.
                lookupSearches.add(LookupSearch.newBuilder()
                        .description(description)
                        .productNumber(productNumber)
                        .unitPrice(price)
                        .line(i)
                        .fullPrice(fullPrice)
                        .subProductsRsd(subProductsRsd)
                        // a fractional quantity means the item is sold by weight
                        .hasWeight(quantity > 0f && quantity * 1000.0F % 1000.0F != 0.0F)
                        .build());
            }
            // This is reached only when every product in the list was null.
            if (CollectionUtils.isNullOrEmpty(lookupSearches)) {
                LogcatManager.event().debug(() -> "no product searches found!");
                return results;
            }

            //product intel lookup
            Task<ProductIntelLookupResults> productIntelLookupResultsTask = productIntelService.search(
                    executor,
                    lookupSearches,
                    merchantId,
                    null,
                    countryCode,
                    true,
                    false);
            // Waits at most 15 seconds. A timeout or failed task throws, the outer catch logs it,
            // and results are returned unchanged because nothing has been modified yet.
            ProductIntelLookupResults lookupResultData = Tasks.await(productIntelLookupResultsTask, 15, TimeUnit.SECONDS);
            ProductIntelResults realProductsIntel = lookupResultData != null ? lookupResultData.data() : null;
            List<ProductIntelResult> productIntelResults = realProductsIntel != null
                    ? realProductsIntel.results()
                    : null;
            if (CollectionUtils.isNullOrEmpty(productIntelResults)) {
                return results;
            }

            ProductIntelProductMapper mapper = new ProductIntelProductMapper();

            //Map product intel results onto the products
            for (ProductIntelResult r : productIntelResults) {
                int index = r.productIndex();
                // Index -10 gets only a debug log; any other index outside the product list is
                // skipped silently by the next check.
                if (index == -10) {
                    LogcatManager.event().debug(() -> "Invalid product intel index");
                    continue;
                }
                if (index < 0 || index >= srcProducts.size()) {
                    continue;
                }

                try {
                    Product srcProduct = srcProducts.get(index);
                    if (srcProduct == null) {
                        continue;
                    }

                    // A sensitive match replaces the whole product with one that keeps only the
                    // sensitive flag and the line. Description, prices and all other fields are
                    // dropped.
                    if (tagSensitiveItems && r.sensitive()) {
                        srcProducts.set(index, Product.newBuilder()
                                .sensitive(true)
                                .line(srcProduct.line())
                                .build());
                        continue;
                    }

                    List<Product> possibleProducts = null;
                    List<ProductIntelProduct> possibleMatches = r.possibleMatches();
                    if (!CollectionUtils.isNullOrEmpty(possibleMatches)) {
                        // Candidate matches are mapped to Product objects and stored as
                        // possibleProducts on the rebuilt item.
                        possibleProducts = mapper.transform(possibleMatches);
                    }

                    //DEFAULT ASSIGNMENT
                    String newBrand = srcProduct.brand();
                    // Defaults come from the source product. Fields that only product intelligence
                    // supplies start as null, so without an intel product they stay null.
                    String category = srcProduct.category();
                    String newUpc = srcProduct.upc();
                    String newImageUrl = srcProduct.imageUrl();
                    String newProductName = srcProduct.productName();
                    String size = srcProduct.size();
                    String rewardsGroup = srcProduct.rewardsGroup();
                    String competitorRewardsGroup = srcProduct.competitorRewardsGroup();
                    double probability = srcProduct.probability();
                    String blinkreceiptBrand = null;
                    String blinkreceiptCategory = null;
                    Map<String, String> extendedFields = null;
                    List<String> attributes = null;
                    String sector = null;
                    String department = null;
                    String majorCategory = null;
                    String subCategory = null;
                    String itemType = null;

                    //ENRICH FROM PRODUCT INTELLIGENCE
                    ProductIntelProduct productIntel = r.product();
                    if (productIntel != null) {
                        // Brand, UPC, name and image are filled only when the product as a whole
                        // is unmodified, that field's own modified flag is off, and the intel
                        // value is non-empty. For example, with brandModified true the source
                        // brand is kept even if intel supplies one.
                        if (srcProduct.modified() == false) {
                            String p = productIntel.brand();
                            newBrand = srcProduct.brandModified() || StringUtils.isNullOrEmpty(p) ? newBrand : p;
                            p = productIntel.upc();
                            newUpc = srcProduct.upcModified() || StringUtils.isNullOrEmpty(p) ? newUpc : p;
                            p = productIntel.productName();
                            newProductName = srcProduct.productNameModified() || StringUtils.isNullOrEmpty(p) ? newProductName : p;
                            p = productIntel.imageUrl();
                            newImageUrl = srcProduct.imageUrlModified() || StringUtils.isNullOrEmpty(p) ? newImageUrl : p;
                        }

                        // These fields ignore the modified flags and are always replaced by the
                        // intel values, even when those values are null.
                        category = productIntel.category();
                        size = productIntel.size();
                        rewardsGroup = productIntel.rewardsGroup();
                        competitorRewardsGroup = productIntel.competitorRewardsGroup();
                        probability = productIntel.probability();
                        blinkreceiptBrand = productIntel.blinkReceiptBrand();
                        blinkreceiptCategory = productIntel.blinkReceiptCategory();
                        extendedFields = productIntel.extendedFields();
                        attributes = productIntel.attributes();
                        sector = productIntel.sector();
                        department = productIntel.department();
                        majorCategory = productIntel.majorCategory();
                        subCategory = productIntel.subCategory();
                        itemType = productIntel.itemType();
                    }

                    // Source fields are copied unchanged, the original values are carried into the
                    // corrected fields, and the enriched values from above are applied on top.
                    Product product = Product.newBuilder()
                            .productNumber(srcProduct.productNumber())
                            .added(srcProduct.added())
                            .description(srcProduct.description())
                            .quantity(srcProduct.quantity())
                            .unitPrice(srcProduct.unitPrice())
                            .unitOfMeasure(srcProduct.unitOfMeasure())
                            .totalPrice(srcProduct.totalPrice())
                            .fullPrice(srcProduct.fullPrice())
                            .line(srcProduct.line())
                            .productName(newProductName)
                            .brand(newBrand)
                            .category(category)
                            .size(size)
                            .rewardsGroup(rewardsGroup)
                            .competitorRewardsGroup(competitorRewardsGroup)
                            .upc(newUpc)
                            .imageUrl(newImageUrl)
                            .additionalLines(srcProduct.additionalLines())
                            .priceAfterCoupons(srcProduct.priceAfterCoupons())
                            .shippingStatus(srcProduct.shippingStatus())
                            .voided(srcProduct.voided())
                            .probability(probability)
                            .possibleProducts(possibleProducts)
                            .subProducts(srcProduct.subProducts())
                            .sensitive(srcProduct.sensitive())
                            .blinkReceiptBrand(blinkreceiptBrand)
                            .blinkReceiptCategory(blinkreceiptCategory)
                            .extendedFields(extendedFields)
                            .correctedBrand(srcProduct.originalBrand())
                            .correctedUpc(srcProduct.originalUpc())
                            .correctedProductName(srcProduct.originalProductName())
                            .correctedImageUrl(srcProduct.originalImageUrl())
                            .correctedTotalPrice(srcProduct.originalTotalPrice())
                            .correctedQuantity(srcProduct.originalQuantity())
                            .modified(srcProduct.modified())
                            .upcModified(srcProduct.upcModified())
                            .imageUrlModified(srcProduct.imageUrlModified())
                            .productNameModified(srcProduct.productNameModified())
                            .brandModified(srcProduct.brandModified())
                            .fuelType(srcProduct.fuelType())
                            .attributes(attributes)
                            .sector(sector)
                            .department(department)
                            .majorCategory(majorCategory)
                            .subCategory(subCategory)
                            .itemType(itemType)
                            .build();
                    // The rebuilt product takes the same slot in the list, so product order and
                    // count never change.
                    srcProducts.set(index, product);
                } catch (Exception e) {
                    LogcatManager.event().exception(() -> e);
                }
            }

        } catch (Exception e) {
            LogcatManager.event().exception(() -> e);
        }
        return results;
    }
}
