/*
 * Binds a list of Product rows for the favorites screen and handles adding one of them to the
 * basket. getView shows each row's name, selected option names, total price with options and VAT,
 * image, and an add button. The button is enabled from expiry, stock, deliverability and the daily
 * purchase limit. A tap goes through addToBasket, which checks the limits again and deep-copies
 * the product. With no network, the copy goes into the shared area order list held by coffee and
 * the product row is updated in SQLite. Online, freezeStock asks the server on a background thread
 * to reserve one unit, then handles the reply on the UI thread. Server-reported issues are sent to
 * the do*Issue helpers, which patch the copy and matching basket entries before the list is
 * refreshed.
 */
package com.hb.nif.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.hb.coffee.customviews.RoundedImageView;
import com.hb.coffee.model.Product;
import com.hb.coffee.model.ProductOption;
import com.hb.coffee.server.NIFServer;
import com.hb.coffee.utils.CommonUtil;
import com.hb.coffee.utils.Log;
import com.hb.lib.coffee.Coffee;
import com.hb.nif.FavoriteFragment;
import com.hb.nif.HomeActivity;
import com.hb.nif.OrderFragment;
import com.hb.nif.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Adapter over a list of Product; getItem returns the Product at a position, and every bound row
 * reads and writes fields on that same object.
 */
public class FavoriteAdapter extends BaseAdapter{

    /**
     * The hosting fragment, not an Android Context. Every activity, resource and fragment-manager
     * lookup goes through it, and its getActivity() can be null once the fragment is detached,
     * which is why most entry points check it first.
     */
    FavoriteFragment context;
    /**
     * Backing rows for getCount and getItem. setData replaces this list, and the online branch of
     * clearCartWithReleaseStock removes entries from it.
     */
    List<Product> products;
    /**
     * Filled lazily inside getView whenever a new row must be inflated, so it holds nothing until
     * the first row is created.
     */
    LayoutInflater mInflater;
    /**
     * Image loading settings shared by every row's AQuery call; configured once in the
     * constructor.
     */
    ImageOptions options;
    /**
     * Image loader created on the fragment's activity at construction; each row targets its image
     * view through id().
     */
    AQuery aQuery;
    /**
     * When false the add button is hidden on every row and none of the stock or limit checks in
     * getView run.
     */
    boolean showAddToBasket;
    /**
     * Shared application state used for the current-area basket lists, the selected area number,
     * the user id, the last server success flag and the SQLite helper.
     */
    Coffee coffee;

    /**
     * Needs a fragment that is already attached, because the AQuery instance is built from
     * favoriteFragment.getActivity() right here.
     */
    public FavoriteAdapter(FavoriteFragment favoriteFragment,
            List<Product> products, boolean showAddToBasket, Coffee coffee) {
        this.context = favoriteFragment;
        this.products = products;
        aQuery = new AQuery(favoriteFragment.getActivity());
        this.showAddToBasket = showAddToBasket;
        this.coffee = coffee;
        // Images are cached on disk but not in memory, and are requested downsampled to a 200
        // pixel width with a 1:1 aspect ratio.
        options = new ImageOptions();
        options.fileCache = true;
        options.memCache = false;
        options.ratio = 1f;
        options.anchor = 1f;
        options.targetWidth = 200;
    }

    /**
     * Swaps in a new backing list and redraws. The list is kept by reference, so later changes to
     * it by the caller show up in the adapter.
     */
    public void setData(List<Product> products) {
        this.products = products;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // While the fragment is detached nothing is bound, and convertView is returned as it came
        // in, which can be null.
        if (context.getActivity() != null) {
            ViewHolder holder;
            // A new row is inflated and its views are looked up once, then cached in the holder so
            // later binds skip findViewById.
            if (convertView == null) {
                mInflater = (LayoutInflater) context
                        .getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater
                        .inflate(R.layout.row_favorite, null);
                holder = new ViewHolder();
                holder.txtProductName = (TextView) convertView
                        .findViewById(R.id.txtProductName);
                holder.txtOptions = (TextView) convertView
                        .findViewById(R.id.txtOptions);
                holder.txtTotalPrice = (TextView) convertView
                        .findViewById(R.id.txtTotalPrice);
                holder.imgAdd = (ImageView) convertView
                        .findViewById(R.id.imgAdd);
                holder.imgProduct = (RoundedImageView) convertView
                        .findViewById(R.id.imgProduct);
                holder.imgProductBG = (ImageView) convertView
                        .findViewById(R.id.imgProductBG);
                // The tag is read back in the else branch when Android hands over a recycled row.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Product product = (Product) getItem(position);
            if (product != null) {
                holder.txtProductName.setText(product.getName());
                // Collects the display names of the selected options, in the order of the
                // comma-separated ids stored on the product.
                String productOptions = "";
                String selectedOptions = product.getSelectedOptions();
                if (!TextUtils.isEmpty(selectedOptions)) {
                    // Each selected id is matched case-insensitively against the product's option
                    // list. The first matching option adds its comma-safe name and a trailing
                    // comma, and ids with no match add nothing.
                    String[] selectedOptionsArray = selectedOptions.split(",");
                    if (selectedOptionsArray != null
                            && selectedOptionsArray.length > 0) {
                        for (int j = 0; j < selectedOptionsArray.length; j++) {
                            String selectedOptionId = selectedOptionsArray[j];
                            if (product.getProductOptions() != null
                                    && !product.getProductOptions()
                                            .isEmpty()) {
                                for (int i = 0; i < product
                                        .getProductOptions().size(); i++) {
                                    ProductOption option = product
                                            .getProductOptions().get(i);
                                    if (selectedOptionId
                                            .equalsIgnoreCase(option.getId())) {
                                        if (option != null) {
                                            productOptions += option
                                                    .getNameWithCommaChange()
                                                    + ",";
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        // Removes the trailing comma. Example: ids "3,7" matching options named A
                        // and B build "A,B," and end as "A,B".
                        if (productOptions.trim().endsWith(",")) {
                            productOptions = productOptions.substring(0,
                                    productOptions.length() - 1);
                        }
                    }
                }
                // "-" is shown only when nothing is selected at all. If ids are present but none
                // match an option, the row shows an empty string.
                if (TextUtils.isEmpty(selectedOptions)) {
                    holder.txtOptions.setText("-");
                } else {
                    holder.txtOptions.setText(productOptions);
                }
                // The base price must be a parseable number; a missing or malformed price throws
                // here during binding.
                float productTotal = Float.parseFloat(product.getPrice());
                // The option prices are recomputed from the current option list on every bind and
                // stored on the product, so later calculations read the same values the row shows.
                product.setSelectedOptionsPrices(getSelectedOptionsPrices(product));
                // Each comma-separated option price is added to the base. Example: base 10 with
                // option prices "2.50,1.50" gives 14.
                if (!product.getSelectedOptionsPrices().equalsIgnoreCase("")) {
                    String[] priceArray = product.getSelectedOptionsPrices().split(
                            ",");
                    for (int j = 0; j < priceArray.length; j++) {
                        float price = Float
                                .parseFloat(priceArray[j]);
                        productTotal = productTotal + price;
                    }
                }
                // VAT is applied to the whole of base plus options. Example: 14 with VAT 25 gives
                // 14 + 14 * 25 / 100 = 17.5. With an empty VAT string the total stays net.
                String vatPercent = product.getVatPercentage();
                if (!TextUtils.isEmpty(vatPercent)) {
                    double dVatPercent = Double.parseDouble(product.getVatPercentage());
                    productTotal = (float) (productTotal + productTotal
                            * dVatPercent / 100);
                }
                // The total is formatted with two decimals in US locale, so the separator is
                // always a dot, and the currency symbol is appended. Then every ".00" is removed:
                // 17.5 shows "17.50", but 20 shows "20" plus the symbol.
                holder.txtTotalPrice.setText((String.format(Locale.US, "%.2f", productTotal)
                        + " " + context.getResources().getString(
                        R.string.currency_symbol)).replace(".00", ""));
                // The stored total is the displayed text without the space and currency symbol,
                // for example "17.50" or "20". doPriceIssue later parses this string as a double.
                product.setTotalPrice(holder.txtTotalPrice.getText()
                        .toString()
                        .replace(" "
                                + context.getResources().getString(
                                        R.string.currency_symbol), ""));
                Drawable drawable = context.getResources().getDrawable(
                        R.drawable.rounded_image_box);
                int height = drawable.getIntrinsicHeight();
                int width = drawable.getIntrinsicWidth();
                Log.e("Width-Height", width + "-" + height);
                // The product image takes the same LayoutParams object as its background image, so
                // both views get the same size and margins.
                holder.imgProduct.setLayoutParams(holder.imgProductBG
                        .getLayoutParams());
                // The image is loaded asynchronously with the shared options; AQuery ties the
                // request to the recycled view, so each row shows its latest URL.
                aQuery.id(holder.imgProduct).image(product.getImageURL(),
                        options);
                if (showAddToBasket) {
                    holder.imgAdd.setVisibility(View.VISIBLE);
                    // Here the stock must be numeric; unlike addToBasket, an empty stock string is
                    // not treated as zero and throws.
                    long stock = Long.parseLong(product.getStock());
                    String maxProductsPerDay = product.getMaxProductsPerDay();
                    String freezedProductsPerDay = product
                            .getFreezedProductsPerDay();
                    // The daily limit counts default to 0 when their strings are empty. A maximum
                    // of 0 means there is no daily limit.
                    int iMaxProductsPerDay = 0, iFreezedProductsPerDay = 0;
                    if (!TextUtils.isEmpty(maxProductsPerDay)) {
                        iMaxProductsPerDay = Integer.parseInt(maxProductsPerDay);
                    }
                    if (!TextUtils.isEmpty(freezedProductsPerDay)) {
                        iFreezedProductsPerDay = Integer.parseInt(freezedProductsPerDay);
                    }
                    if (iFreezedProductsPerDay < 0) {
                        iFreezedProductsPerDay = 0; // it will ensure that freeze
                                                    // stocks with out max per
                                                    // purchase can not add in
                                                    // the available stocks
                    }
                    // Units still allowed today. Example: maximum 3 with 3 frozen gives 0, so the
                    // button is disabled; maximum 3 with 1 frozen gives 2, so it stays enabled.
                    int iRemainingProductsPerDay = iMaxProductsPerDay
                            - iFreezedProductsPerDay;
                    // The click listener is shared by all rows and finds its product through this
                    // tag, so the tag must be set again on every bind of a recycled row.
                    holder.imgAdd.setTag(product);
                    // The button is enabled only if the product is not expired, has stock and is
                    // deliverable, and the daily limit is either off (maximum 0) or not yet used
                    // up.
                    if (!((product.isExpired())) && stock > 0 && product.isDeliverable()) {
                        if (iMaxProductsPerDay > 0
                                && iRemainingProductsPerDay <= 0) {
                            holder.imgAdd
                                    .setImageResource(R.drawable.add_to_basket_disable);
                            // The listener is removed as well as the image swapped, so a recycled
                            // row that was enabled before cannot still add to the basket.
                            holder.imgAdd.setOnClickListener(null);
                        } else {
                            holder.imgAdd
                                    .setImageResource(R.drawable.add_to_basket);
                            holder.imgAdd
                                    .setOnClickListener(addToCartClickListener);
                        }
                    } else {
                        // if unavailable deactivate the add button
                        holder.imgAdd
                                .setImageResource(R.drawable.add_to_basket_disable);
                        holder.imgAdd.setOnClickListener(null);
                    }
                } else {
                    holder.imgAdd.setVisibility(View.GONE);
                }
            }
        }        
        return convertView;
    }

    @Override
    public int getCount() {
        // Throws if the list passed to the constructor or setData is null.
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the index of the first element equal to the item, as decided by Product.equals.
        // With equal entries in the list this can differ from position.
        return products.indexOf(getItem(position));
    }

    /**
     * Caches a row's views; created once per inflated row and stored as the row's tag.
     */
    private class ViewHolder {
        TextView txtProductName, txtOptions, txtTotalPrice;
        ImageView imgAdd, imgProductBG;
        RoundedImageView imgProduct;
    }

    /**
     * Reads the product from the tag that getView set on the tapped button and hands it to
     * addToBasket.
     */
    View.OnClickListener addToCartClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Product product = (Product) v.getTag();
            addToBasket(product);
        }
    };

    /**
     * Turns the product's selected option ids into a comma-separated string of option prices, in
     * selection order. Ids are matched case-insensitively, the first match wins, and ids with no
     * match are skipped. Example: ids "3,7" with option 7 priced 2.5 and option 3 priced 1 gives
     * "1,2.5". It returns "" for a null product or an empty selection.
     */
    private String getSelectedOptionsPrices(Product product){
        String selectedOptionsPrices = "";
        if (product != null && !TextUtils.isEmpty(product.getSelectedOptions())) {
            String[] selectedOptionIdArray = product.getSelectedOptions().split(
                    ",");
            List<String> selectedOptionIds = Arrays
                    .asList(selectedOptionIdArray);
            if (selectedOptionIds != null && selectedOptionIds.size() > 0) {
                for (int j = 0; j < selectedOptionIds.size(); j++) {
                    String selectedOptionId = selectedOptionIds.get(j);
                    if (product.getProductOptions() != null
                            && product.getProductOptions().size() > 0) {
                        for (int i = 0; i < product.getProductOptions().size(); i++) {
                            ProductOption option = product.getProductOptions()
                                    .get(i);
                            String optionId = option.getId();
                            if (selectedOptionId.equalsIgnoreCase(optionId)) {
                                // No comma goes before the first price, so the result has no
                                // leading separator; later prices get one first.
                                if (selectedOptionsPrices.trim()
                                        .equalsIgnoreCase("")) {
                                    selectedOptionsPrices += product
                                            .getProductOptions().get(i)
                                            .getPrice();
                                } else {
                                    selectedOptionsPrices += (","
                                            + product.getProductOptions()
                                                    .get(i).getPrice());
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
        return selectedOptionsPrices;
    }
    
    /**
     * Same walk as getSelectedOptionsPrices, but it collects the matched options' raw names, not
     * their prices. Example: ids "3,7" with names A and B gives "A,B".
     */
    private String getSelectedOptionsNames(Product product) {
        String selectedOptionsNames = "";
        if (product != null && !TextUtils.isEmpty(product.getSelectedOptions())) {
            String[] selectedOptionIdArray = product.getSelectedOptions().split(
                    ",");
            List<String> selectedOptionIds = Arrays.asList(selectedOptionIdArray);
            if (selectedOptionIds != null && selectedOptionIds.size() > 0) {
                for (int j = 0; j < selectedOptionIds.size(); j++) {
                    String selectedOptionId = selectedOptionIds.get(j);
                    if (product.getProductOptions() != null
                            && product.getProductOptions().size() > 0) {
                        for (int i = 0; i < product.getProductOptions().size(); i++) {
                            ProductOption option = product.getProductOptions()
                                    .get(i);
                            String optionId = option.getId();
                            if (selectedOptionId.equalsIgnoreCase(optionId)) {
                                if (selectedOptionsNames.trim().equalsIgnoreCase("")){
                                    selectedOptionsNames += product.getProductOptions().get(i).getName();
                                } else {
                                    selectedOptionsNames += (","
                                            + product.getProductOptions().get(i).getName());
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
        return selectedOptionsNames;
    }
    
    /**
     * Collects the ids of the selected options that really exist in the product's option list.
     * Duplicated selections collapse into a single entry, and the result is an empty set for a
     * null product or an empty selection.
     */
    private Set<String> getSelectedOptionsSet(Product product){
        Set<String> selectedOptions = new HashSet<String>();
        if (product != null && !TextUtils.isEmpty(product.getSelectedOptions())) {
            String[] selectedOptionIdArray = product.getSelectedOptions().split(
                    ",");
            List<String> selectedOptionIds = Arrays
                    .asList(selectedOptionIdArray);
            if (selectedOptionIds != null && selectedOptionIds.size() > 0) {
                for (int j = 0; j < selectedOptionIds.size(); j++) {
                    String selectedOptionId = selectedOptionIds.get(j);
                    if (product.getProductOptions() != null
                            && product.getProductOptions().size() > 0) {
                        for (int i = 0; i < product.getProductOptions().size(); i++) {
                            ProductOption option = product.getProductOptions()
                                    .get(i);
                            String optionId = option.getId();
                            if (selectedOptionId.equalsIgnoreCase(optionId)) {
                                // The id is stored as written in the option list, not as typed in
                                // the selection string, so a case difference between the two does
                                // not produce two different set entries.
                                selectedOptions.add(optionId);
                                break;
                            }
                        }
                    }
                }
            }
        }
        return selectedOptions;
    }
    
    /**
     * Runs on the UI thread from the add button. It recomputes the daily limit from the product,
     * then adds a serialized copy either offline or through freezeStock. The original list item
     * only changes on the offline path.
     */
    private void addToBasket(Product product) {
        // Here an empty stock string counts as zero, which blocks the add further down.
        long availableStock = 0;
        if (!TextUtils.isEmpty(product.getStock())) {
            availableStock = Long.parseLong(product.getStock());
        }

        String maxProductsPerDay = product.getMaxProductsPerDay();
        String freezedProductsPerDay = product.getFreezedProductsPerDay();

        int iMaxProductPerDay = 0, iFreezedProductsPerDay = 0;

        if (!TextUtils.isEmpty(maxProductsPerDay)) {
            iMaxProductPerDay = Integer.parseInt(maxProductsPerDay);
        }
        if (!TextUtils.isEmpty(freezedProductsPerDay)) {
            iFreezedProductsPerDay = Integer.parseInt(freezedProductsPerDay);
        }
        if (iFreezedProductsPerDay < 0) {
            iFreezedProductsPerDay = 0; // a negative freezed count is
                                        // treated as 0 so the stock can
                                        // not become negative
        }

        // Example: maximum 5 with 2 frozen leaves 3 units, while maximum 5 with 7 frozen would
        // give -2 and is clamped to 0.
        int remainingStock = iMaxProductPerDay - iFreezedProductsPerDay;

        if (remainingStock < 0) {
            remainingStock = 0; // this will ensure that remaining stock will
                                // not be minus
        }

        // When a daily limit is set, the usable stock is the smaller of stock and remaining units.
        // Example: stock 10 with 3 remaining gives 3. With a maximum of 0 the stock is used as it
        // is.
        if (iMaxProductPerDay > 0) {
            if (availableStock > remainingStock) {
                availableStock = remainingStock;
            }
        }

        // Same gate as the enabled button in getView, checked again here because the product's
        // counters can change after the row was bound.
        if (!product.isExpired() && availableStock > 0 && product.isDeliverable()) {
            
            // The derived selection fields are filled on the original before copying, so the
            // basket copy carries the set, the names and the prices.
            product.setSelectedOptionsSet(getSelectedOptionsSet(product));
            product.setSelectedOptionNames(getSelectedOptionsNames(product));
            product.setSelectedOptionsPrices(getSelectedOptionsPrices(product));
            
            Product newProduct = null;
            
            // The round trip through Java serialization needs Product and everything it references
            // to be Serializable. If writing or reading fails, the stack trace is printed and
            // newProduct stays null.
            try {
                // deep copy of the product through serialization
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(bos);
                oos.writeObject(product);
                oos.flush();
                oos.close();
                bos.close();
                byte[] byteData = bos.toByteArray();

                ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
                newProduct = (Product) new ObjectInputStream(bais).readObject();

                // Verify it is working or not!
                if (newProduct == product) {
                    Log.e("Product Detail", "Objects are same.");
                } else {
                    Log.e("Product Detail", "Objects are not same.");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            // If the fragment was detached while copying, nothing is added and no counters change.
            if (context.getActivity() != null) {
                // With a connection, the server reserves the unit, and the basket and counters are
                // updated when the reply arrives. Without one, the local state is changed straight
                // away below.
                if (CommonUtil.isNetworkConnected(context.getActivity())) {
                    
                    freezeStock(newProduct);
                    
                } else {

                    // The selected area follows the copy's area, so the basket count and the menu
                    // refer to the area the product belongs to.
                    coffee.setCurrentAreaNumber(coffee
                            .getCurrentAreaNumberById(newProduct.getAreaId()));
                    // Marks the entry as added offline; clearCartWithReleaseStock later uses this
                    // flag to decide whether the server must release stock.
                    newProduct.setOnlineCart(false);

                    coffee.getCurrentAreaOrderList().add(newProduct);
                    // One more unit is frozen on the original, and its stock goes down by one. The
                    // original is then saved to SQLite, so the next getView bind sees the reduced
                    // availability.
                    iFreezedProductsPerDay++;
                    product.setFreezedProductsPerDay(iFreezedProductsPerDay
                            + "");
                    // The copy's stock is only checked for being non-empty, but the value parsed
                    // and decremented is the original product's own stock.
                    if (!TextUtils.isEmpty(newProduct.getStock())) {
                        availableStock = Long.parseLong(product.getStock());
                        product.setStock("" + (availableStock - 1));
                    }
                    coffee.getMySQLiteHelper(context.getActivity()).updateProduct(product);
                    // Redraws only when the daily limit is reached, so the add button turns
                    // disabled. With a maximum of 0 this comparison is true for any count of 0 or
                    // more, so the list redraws after every offline add.
                    if (iFreezedProductsPerDay >= iMaxProductPerDay) {
                        notifyDataSetChanged();
                    }
                    
                    // Shows the basket count for the current area and starts the session when the
                    // area's basket is non-empty; otherwise the count is hidden.
                    if (coffee.getCurrentAreaOrderList().size() > 0) {
                        ((HomeActivity) context.getActivity()).setMenuCount(
                                coffee.getCurrentAreaOrderList().size(),
                                coffee.getCurrentAreaNumber());
                        ((HomeActivity) context.getActivity()).showMenu();
                        ((HomeActivity) context.getActivity())
                                .startTheSession();
                    } else {
                        ((HomeActivity) context.getActivity()).hideMenuCount(coffee.getCurrentAreaNumber());
                    }
                }
            }
        }
    }
    
    /**
     * Reserves one unit of the copy on the server. The loading overlay is shown on the UI thread,
     * the network call runs on a new thread, and the reply is handled back on the UI thread.
     * Exceptions thrown while setting this up are caught and printed.
     */
    private void freezeStock(final Product newProduct) {
        try {
            if (context.getActivity() != null) {

                // The overlay stays visible until the UI runnable below hides it, so it stays up
                // if the fragment detaches before the reply.
                context.getActivity()
                        .findViewById(R.id.loadingLayout)
                        .setVisibility(View.VISIBLE);
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // This blocking server call runs off the main thread and asks for a count
                        // of 1. Whether it succeeded is read afterwards from coffee.isSuccess().
                        final List<Product> products = NIFServer
                                .freezeStock(coffee.getUserId_2(), coffee,
                                        newProduct, 1);
                        // Activity is checked again on the worker thread before posting, and once
                        // more inside the runnable, because the fragment can detach at either
                        // point.
                        if (context.getActivity() != null) {
                            context.getActivity().runOnUiThread(
                                    new Runnable() {

                                        @Override
                                        public void run() {
                                            if (context.getActivity() == null) {
                                                return;
                                            }
                                            context.getActivity()
                                                    .findViewById(R.id.loadingLayout)
                                                    .setVisibility(View.GONE);
                                            // Only a successful reply with at least one product is
                                            // handled; its first product describes the reserved
                                            // item and any issue found.
                                            if (coffee.isSuccess()
                                                    && products != null
                                                    && products.size() > 0) {
                                                Product responseProduct = products
                                                        .get(0);
                                                String maxProductsPerDay = responseProduct
                                                        .getMaxProductsPerDay();
                                                String freezedProductsPerDay = responseProduct
                                                        .getFreezedProductsPerDay();
                                                int iMaxProductsPerDay = 0, iFreezedProductsPerDay = 0;
                                                if (!TextUtils.isEmpty(maxProductsPerDay)) {
                                                    iMaxProductsPerDay = Integer
                                                            .parseInt(maxProductsPerDay);
                                                }
                                                if (!TextUtils.isEmpty(freezedProductsPerDay)) {
                                                    iFreezedProductsPerDay = Integer
                                                            .parseInt(freezedProductsPerDay);
                                                }
                                                int iRemainingProductsPerDay = iMaxProductsPerDay
                                                        - iFreezedProductsPerDay;
                                                // When the server reports no units left, the copy's
                                                // frozen count is set to the maximum so it looks
                                                // used up. Otherwise the copy takes the server's
                                                // frozen count.
                                                if (iRemainingProductsPerDay <= 0) {
                                                    newProduct
                                                            .setFreezedProductsPerDay(maxProductsPerDay);
                                                } else {
                                                    newProduct
                                                            .setFreezedProductsPerDay(freezedProductsPerDay);
                                                }
                                                
                                                // The product row is looked up in SQLite by the
                                                // reply's id and its stock is replaced by the
                                                // server's value. Parsing it as a long rejects a
                                                // stock string that is not numeric.
                                                Product stockProduct = coffee
                                                        .getMySQLiteHelper((HomeActivity) context
                                                                .getActivity())
                                                        .fetchProduct(
                                                                responseProduct
                                                                        .getId());
                                                stockProduct
                                                        .setStock(""
                                                                + Long.parseLong(responseProduct
                                                                        .getStock()));
                                                coffee.getMySQLiteHelper(
                                                    (HomeActivity) context
                                                            .getActivity())
                                                    .updateProduct(
                                                        stockProduct);
                                                // Stays true on every issue branch, which triggers a
                                                // reload from the server and a database update
                                                // below. Only the plain success branch clears it.
                                                boolean isIssue = true;
                                                // Issue names are compared case-insensitively and
                                                // only the first match is handled. Each branch first
                                                // patches the local data, then shows its dialog.
                                                if (responseProduct.getIssue()
                                                        .equalsIgnoreCase(
                                                                "expiry_date")) {
                                                    clearCartWithReleaseStock(stockProduct);
                                                    CommonUtil
                                                            .showDialog(
                                                                    context.getResources()
                                                                            .getString(
                                                                                    R.string.we_are_sorry),
                                                                    context.getString(R.string.ordering_deadline_for_this_product_is_expired),
                                                                    "OK", null,
                                                                    context.getActivity());
                                                } else if (responseProduct.getIssue()
                                                        .equalsIgnoreCase(
                                                                "delivery_time")) {
                                                    // Copies the new delivery date and time into the
                                                    // copy and the basket and marks them undeliverable,
                                                    // then shows a fixed literal message.
                                                    doDeliveryTimeIssue(responseProduct, newProduct);
                                                    CommonUtil
                                                            .showDialog(
                                                                    context.getActivity().getString(R.string.we_are_sorry),
                                                                    "Bestillingsfristen for produktet er udløbet!",
                                                                    "OK", null,
                                                                    context.getActivity());
                                                } else if (responseProduct
                                                        .getIssue()
                                                        .equalsIgnoreCase(
                                                                "stock")) {
                                                    // Copies the server's stock into the copy and every
                                                    // basket entry with the same id.
                                                    doStockIssue(responseProduct, newProduct);
                                                    CommonUtil
                                                            .showDialog(
                                                                    context.getResources()
                                                                            .getString(
                                                                                    R.string.we_are_sorry),
                                                                    context.getString(R.string.the_product_is_out_of_stock),
                                                                    "OK", null,
                                                                    context.getActivity());
                                                } else if (responseProduct
                                                        .getIssue()
                                                        .equalsIgnoreCase(
                                                                "price")) {
                                                    // Swaps the base price in the copy and matching
                                                    // basket entries, and moves their stored totals by
                                                    // the VAT-inclusive difference.
                                                    doPriceIssue(responseProduct, newProduct);
                                                    CommonUtil
                                                            .showDialog(
                                                                    context.getActivity().getString(R.string.sorry),
                                                                    responseProduct.getName() + " " + context.getActivity().getString(R.string.has_been_changed_by_administrator_click_ok_to_update),
                                                                    "OK", null,
                                                                    context.getActivity());
                                                } else if (responseProduct
                                                        .getIssue()
                                                        .equalsIgnoreCase(
                                                                "product_name")) {
                                                    // Renames the copy and matching basket entries; the
                                                    // dialog uses the server's product name.
                                                    doProductNameIssue(responseProduct, newProduct);
                                                    CommonUtil
                                                            .showDialog(
                                                                    context.getActivity().getString(R.string.sorry),
                                                                    responseProduct.getName()
                                                                            + " "+ context.getActivity().getString(R.string.has_been_changed_by_administrator_click_ok_to_update),
                                                                    "OK", null,
                                                                    context.getActivity());
                                                } else if (responseProduct
                                                        .getIssue()
                                                        .equalsIgnoreCase(
                                                                "product_option_values")) {
                                                    // Rewrites changed option prices and names in the
                                                    // local database and the basket, and recomputes the
                                                    // affected totals.
                                                    doProductOptionValuesIssues(responseProduct, newProduct);
                                                    CommonUtil
                                                            .showDialog(
                                                                    context.getActivity().getString(R.string.sorry),
                                                                    responseProduct.getName()
                                                                            + " "+ context.getActivity().getString(R.string.has_been_changed_by_administrator_click_ok_to_update),
                                                                    "OK", null,
                                                                    context.getActivity());
                                                } else if (responseProduct
                                                        .getIssue()
                                                        .equalsIgnoreCase(
                                                                "option_not_available")) {
                                                    // Disables the listed options locally and removes
                                                    // them from every basket entry's selection, prices,
                                                    // names and option list.
                                                    doOptionNotAvailableIssue(responseProduct, newProduct);
                                                    CommonUtil
                                                            .showDialog(
                                                                    context.getActivity().getString(R.string.sorry),
                                                                    responseProduct.getName()
                                                                            + " "+ context.getActivity().getString(R.string.has_been_changed_by_administrator_click_ok_to_update),
                                                                    "OK", null,
                                                                    context.getActivity());
                                                } else if (responseProduct
                                                        .getIssue()
                                                        .equalsIgnoreCase(
                                                                "vat_changed")) {
                                                    // Copies the new VAT percentage and amount into the
                                                    // copy and matching basket entries.
                                                    doVatChangesIssue(responseProduct, newProduct);
                                                    CommonUtil
                                                            .showDialog(
                                                                    context.getActivity().getString(R.string.sorry),
                                                                    responseProduct.getName()
                                                                            + " "+ context.getActivity().getString(R.string.has_been_changed_by_administrator_click_ok_to_update),
                                                                    "OK", null,
                                                                    context.getActivity());
                                                } else if (iMaxProductsPerDay > 0
                                                        && iRemainingProductsPerDay < 0) {
                                                    // Reached only when no named issue applies but the
                                                    // server reports more units frozen than allowed.
                                                    // Example: maximum 3 with 4 frozen gives remaining
                                                    // -1.
                                                    doMaxPurchaseReachedIssue(
                                                            responseProduct,
                                                            newProduct);
                                                    CommonUtil
                                                        .showDialog(
                                                                context.getActivity().getResources().getString(R.string.sorry),
                                                                responseProduct.getName() + " " + context.getActivity().getString(R.string.has_been_changed_by_administrator_click_ok_to_update),
                                                                "OK", null,
                                                                context.getActivity());
                                                    // Redraws so the row's add button shows as disabled,
                                                    // since the copy and basket entries now count as
                                                    // fully used.
                                                    notifyDataSetChanged();
                                                } else {
                                                    // The plain success path: the copy joins the area's
                                                    // basket as an online entry, and the order screen is
                                                    // opened over this fragment.
                                                    isIssue = false;
                                                    coffee.setCurrentAreaNumber(
                                                            coffee.getCurrentAreaNumberById(newProduct
                                                                    .getAreaId()));
                                                    // Syncs the server's limit counters into the copy
                                                    // and its basket entries before the copy is added to
                                                    // the list.
                                                    updateMaxPurchaseReached(responseProduct, newProduct);
                                                    // Marks the entry as reserved on the server, so
                                                    // removing it later releases stock through
                                                    // clearCartWithReleaseStock.
                                                    newProduct.setOnlineCart(true);
                                                    coffee.getCurrentAreaOrderList().add(newProduct);
                                                    ((HomeActivity) context.getActivity())
                                                            .startTheSession();
                                                    // Adds the order screen on top of this one, with the
                                                    // transaction on the back stack under
                                                    // FavoriteFragment's simple name so Back returns to
                                                    // the favorites list.
                                                    context.getActivity()
                                                            .getSupportFragmentManager()
                                                            .beginTransaction()
                                                            .setCustomAnimations(
                                                                    R.anim.enter_from_right_1,
                                                                    R.anim.exit_to_left_2,
                                                                    R.anim.enter_from_left_1,
                                                                    R.anim.exit_to_right_2)
                                                            .addToBackStack(
                                                                    FavoriteFragment.class
                                                                            .getSimpleName())
                                                            .add(R.id.container,
                                                                    new OrderFragment())
                                                            .commit();
                                                }
                                                // After any issue, the favorites are fetched again
                                                // from the server and the reply's data is written
                                                // into the local product row.
                                                if (isIssue) { 
                                                    context.getDataFromServer();
                                                    coffee.getMySQLiteHelper(context.getActivity())
                                                            .updateProductFromFavorite(responseProduct);
                                                }
                                                // The basket count is refreshed in every handled
                                                // reply, whether it was an issue or a success.
                                                if (coffee.getCurrentAreaOrderList().size() > 0) {
                                                    ((HomeActivity) context.getActivity())
                                                            .setMenuCount(
                                                                coffee.getCurrentAreaOrderList().size(),
                                                                coffee.getCurrentAreaNumber());
                                                } else {
                                                    ((HomeActivity) context.getActivity())
                                                            .hideMenuCount(coffee.getCurrentAreaNumber());
                                                }
                                            }
                                        }
                                    });
                        }
                    }
                }).start();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Removes a product from the basket after its ordering deadline passes. For an online entry,
     * the server releases its online units first, then it is removed from the adapter list and the
     * basket. For an offline entry, it is only removed from the basket. The network call runs on a
     * new thread and list changes are posted to the main looper.
     */
    private void clearCartWithReleaseStock(final Product storedProduct) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                // The count released is the units not added offline: the order count minus the
                // offline cart count. Example: 3 ordered with 1 offline releases 2.
                if (storedProduct.isOnlineCart()) {
                    // update server order if its online cart
                    boolean success = NIFServer.releaseStock(coffee,
                            storedProduct, (storedProduct.getOrderCount() - storedProduct.getOfflineCartCount()));
                    if (success) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {
                                // Local removal happens only after the server confirms the
                                // release; if it fails, the entry stays in both lists.
                                products.remove(storedProduct);
                                if (coffee.getCurrentAreaOrderList() != null
                                        && coffee.getCurrentAreaOrderList().size() > 0) {
                                    for (int i = 0; i < coffee.getCurrentAreaOrderList().size(); i++) {
                                        if (coffee.getCurrentAreaOrderList().get(i).equals(storedProduct)){
                                            // The index is stepped back after each removal, so the
                                            // element that moves into this slot is checked too and
                                            // every equal entry is removed.
                                            coffee.getCurrentAreaOrderList().remove(i--);
                                        }
                                    }
                                }
                                notifyDataSetChanged();
                            }
                        });
                    }

                } else {
                    // Offline entries hold no server reservation, so they are only removed from
                    // the basket list, matched with equals.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {
                            if (coffee.getCurrentAreaOrderList() != null
                                    && coffee.getCurrentAreaOrderList().size() > 0) {
                                for (int i = 0; i < coffee.getCurrentAreaOrderList()
                                        .size(); i++) {
                                    if (coffee.getCurrentAreaOrderList().get(i).equals(
                                            storedProduct)) {
                                        coffee.getCurrentAreaOrderList().remove(i--);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }).start();
    }
    
    /**
     * Copies the server's daily maximum and frozen count into the copy and into every basket entry
     * with the same id. A negative frozen count is stored as 0. The update only happens if the
     * basket already contains the copy by equals.
     */
    private void updateMaxPurchaseReached(final Product responseProduct,
            final Product newProduct) {
        String maxProductsPerDay = responseProduct.getMaxProductsPerDay();
        String freezedProductsPerDay = responseProduct.getFreezedProductsPerDay();
        int iMaxProductsPerDay = 0, iFreezedProductsPerDay = 0;
        if (!TextUtils.isEmpty(maxProductsPerDay)) {
            iMaxProductsPerDay = Integer.parseInt(maxProductsPerDay);
        }
        if (!TextUtils.isEmpty(freezedProductsPerDay)) {
            iFreezedProductsPerDay = Integer.parseInt(freezedProductsPerDay);
        }
        if (iFreezedProductsPerDay < 0) {
            iFreezedProductsPerDay = 0;
        }
        
        int iRemainingProductsPerDay = iMaxProductsPerDay - iFreezedProductsPerDay;

        // Example: server maximum 3 with frozen -1 stores frozen "0" and maximum "3", which leaves
        // 3 units.
        newProduct.setFreezedProductsPerDay("" + iFreezedProductsPerDay);
        newProduct.setMaxProductsPerDay(maxProductsPerDay);
        if (coffee.getCurrentAreaOrderList() != null && coffee.getCurrentAreaOrderList().contains(newProduct)) {
            for (int i = 0; i < coffee.getCurrentAreaOrderList()
                    .size(); i++) {
                if (coffee.getCurrentAreaOrderList()
                        .get(i).getId().toString()
                        .equalsIgnoreCase(newProduct.getId().toString())) {
                    coffee.getCurrentAreaOrderList()
                            .get(i)
                            .setFreezedProductsPerDay("" + iFreezedProductsPerDay);
                    coffee.getCurrentAreaOrderList()
                            .get(i)
                            .setMaxProductsPerDay(maxProductsPerDay);
                }
            }
        }
        // Redraws only when a limit is set and used up, so the matching row's add button turns
        // disabled.
        if (iMaxProductsPerDay > 0 && iRemainingProductsPerDay <= 0) {
            notifyDataSetChanged();
        }
    }
    
    /**
     * Patches delivery data only when the unique-area list contains the copy by equals. The entry
     * at that index and every entry in the full basket with the same id get the same changes.
     */
    private void doDeliveryTimeIssue(Product responseProduct, Product newProduct) {
        if (coffee.getCurrentAreaUniqOrderList() != null && 
                coffee.getCurrentAreaUniqOrderList().contains(newProduct)) {
            int index = coffee.getCurrentAreaUniqOrderList().indexOf(newProduct);
            // Only the non-null delivery fields from the reply are copied; missing ones keep their
            // old values.
            if (responseProduct.getDeliveryDateString() != null) {
                newProduct.setDeliveryDateString(responseProduct.getDeliveryDateString());
                coffee.getCurrentAreaUniqOrderList().get(index).setDeliveryDateString(
                        responseProduct.getDeliveryDateString());
            }
            if (responseProduct.getDeliveryDate() != null) {
                newProduct.setDeliveryDate(responseProduct.getDeliveryDate());
                coffee.getCurrentAreaUniqOrderList().get(index).setDeliveryDate(
                        responseProduct.getDeliveryDate());
            }
            if (responseProduct.getDeliveryTime() != null) {
                newProduct.setDeliveryTime(responseProduct.getDeliveryTime());
                coffee.getCurrentAreaUniqOrderList().get(index).setDeliveryTime(
                        responseProduct.getDeliveryTime());
            }
            // Marks the copy and its unique entry undeliverable; later add attempts check
            // isDeliverable.
            newProduct.setDeliverable(false);
            coffee.getCurrentAreaUniqOrderList().get(index).setDeliverable(false);
            
            // Matches by id text, case-insensitively, so every basket line of this product is
            // updated, not only the object equal to the copy.
            for (int i = 0; i < coffee.getCurrentAreaOrderList().size(); i++) {
                if (coffee.getCurrentAreaOrderList().get(i).getId().toString()
                        .equalsIgnoreCase(newProduct.getId().toString())) {
                    
                    if (responseProduct.getDeliveryDateString() != null) {
                        coffee.getCurrentAreaOrderList().get(i).setDeliveryDateString(
                                responseProduct.getDeliveryDateString());
                    }
                    if (responseProduct.getDeliveryDate() != null) {
                        coffee.getCurrentAreaOrderList().get(i).setDeliveryDate(
                                responseProduct.getDeliveryDate());
                    }
                    if (responseProduct.getDeliveryTime() != null) {
                        coffee.getCurrentAreaOrderList().get(i).setDeliveryTime(
                                responseProduct.getDeliveryTime());
                    }
                    coffee.getCurrentAreaOrderList().get(i).setDeliverable(false);
                }
            }
        }
    }
    
    /**
     * Only non-empty stock is copied; the copy and every basket entry with the same id take the
     * server's stock string.
     */
    private void doStockIssue(Product responseProduct, Product newProduct) {
        if (!TextUtils.isEmpty(responseProduct.getStock())) {
            newProduct.setStock(responseProduct.getStock());
            if (coffee.getCurrentAreaOrderList() != null) {
                for (int i = 0; i < coffee.getCurrentAreaOrderList().size(); i++) {
                    if (coffee.getCurrentAreaOrderList().get(i).getId()
                            .toString()
                            .equalsIgnoreCase(newProduct.getId().toString())) {
                        coffee.getCurrentAreaOrderList()
                                .get(i)
                                .setStock(responseProduct.getStock());
                    }
                }
            }
        }
    }
    
    /**
     * Replaces the base price and moves the stored total by the VAT-inclusive change in base
     * price, leaving option contributions as they were. This is done first for the copy, then for
     * every basket entry with the reply's id, each using its own price, total and VAT.
     */
    private void doPriceIssue(Product responseProduct, Product newProduct) {
        String oldPrice = newProduct.getPrice();
        String newPrice = responseProduct.getPrice();
        String oldTotalPrice = newProduct.getTotalPrice();

        // Any empty input counts as 0 in the difference formula below.
        Double dOldPrice = 0.0, dNewPrice = 0.0, dOldTotalPrice = 0.0, dNewTotalPrice = 0.0;

        if (!TextUtils.isEmpty(oldPrice)) {
            dOldPrice = Double.parseDouble(oldPrice);
            String vatPercent = newProduct.getVatPercentage();
            if (!TextUtils.isEmpty(vatPercent)) {
                double dVatPercent = Double.parseDouble(newProduct
                        .getVatPercentage());
                dOldPrice = dOldPrice + dOldPrice * dVatPercent / 100;
            }
        }
        if (!TextUtils.isEmpty(newPrice)) {
            dNewPrice = Double.parseDouble(newPrice);
            String vatPercent = newProduct.getVatPercentage();
            if (!TextUtils.isEmpty(vatPercent)) {
                double dVatPercent = Double.parseDouble(newProduct
                        .getVatPercentage());
                dNewPrice = dNewPrice + dNewPrice * dVatPercent / 100;
            }
        }
        if (!TextUtils.isEmpty(oldTotalPrice)) {
            dOldTotalPrice = Double.parseDouble(oldTotalPrice);
        }
        // Example: old base 40, new base 50, VAT 25 gives 50 and 62.5 with VAT. An old total of 60
        // becomes 60 - 50 + 62.5 = 72.50.
        dNewTotalPrice = dOldTotalPrice - dOldPrice + dNewPrice;

        // US locale keeps a dot as the decimal separator, so the stored total parses again with
        // Double.parseDouble.
        String newTotalPrice = String.format(Locale.US, "%.2f", dNewTotalPrice);

        newProduct.setPrice(newPrice);
        newProduct.setTotalPrice(newTotalPrice);

        // Each matching basket entry is recomputed from its own stored values, so entries with
        // different totals, for example different options, keep their own offsets.
        if (coffee.getCurrentAreaOrderList() != null) {
            for (int i = 0; i < coffee.getCurrentAreaOrderList().size(); i++) {
                if (coffee.getCurrentAreaOrderList().get(i).getId().toString()
                        .equalsIgnoreCase(responseProduct.getId().toString())) {
                    Product storedProduct = coffee.getCurrentAreaOrderList()
                            .get(i);

                    // The working values are reset for each entry so nothing carries over from the
                    // copy's calculation or from an earlier entry.
                    oldPrice = storedProduct.getPrice();
                    newPrice = responseProduct.getPrice();
                    oldTotalPrice = storedProduct.getTotalPrice();

                    dOldPrice = 0.0;
                    dNewPrice = 0.0;
                    dOldTotalPrice = 0.0;
                    dNewTotalPrice = 0.0;

                    if (!TextUtils.isEmpty(oldPrice)) {
                        dOldPrice = Double.parseDouble(oldPrice);
                        String vatPercent = storedProduct.getVatPercentage();
                        if (!TextUtils.isEmpty(vatPercent)) {
                            double dVatPercent = Double
                                    .parseDouble(storedProduct
                                            .getVatPercentage());
                            dOldPrice = dOldPrice + dOldPrice * dVatPercent
                                    / 100;
                        }
                    }
                    if (!TextUtils.isEmpty(newPrice)) {
                        dNewPrice = Double.parseDouble(newPrice);
                        String vatPercent = storedProduct.getVatPercentage();
                        if (!TextUtils.isEmpty(vatPercent)) {
                            double dVatPercent = Double
                                    .parseDouble(storedProduct
                                            .getVatPercentage());
                            dNewPrice = dNewPrice + dNewPrice * dVatPercent
                                    / 100;
                        }
                    }
                    if (!TextUtils.isEmpty(oldTotalPrice)) {
                        dOldTotalPrice = Double.parseDouble(oldTotalPrice);
                    }
                    dNewTotalPrice = dOldTotalPrice - dOldPrice + dNewPrice;

                    newTotalPrice = String.format(Locale.US, "%.2f",
                            dNewTotalPrice);

                    coffee.getCurrentAreaOrderList().get(i)
                            .setPrice(responseProduct.getPrice());
                    coffee.getCurrentAreaOrderList().get(i)
                            .setTotalPrice(newTotalPrice);
                }
            }
        }
    }
    
    /**
     * Renames the copy; basket entries with the same id are renamed only if the basket contains
     * the copy by equals.
     */
    private void doProductNameIssue(Product responseProduct, Product newProduct) {
        newProduct.setName(responseProduct.getName());

        if (coffee.getCurrentAreaOrderList() != null && coffee.getCurrentAreaOrderList().contains(newProduct)) {
            for (int i = 0; i < coffee.getCurrentAreaOrderList().size(); i++) {
                if (coffee.getCurrentAreaOrderList().get(i).getId().toString()
                        .equalsIgnoreCase(newProduct.getId().toString())) {
                    coffee.getCurrentAreaOrderList().get(i)
                            .setName(responseProduct.getName());
                }
            }
        }
    }
    
    /**
     * The reply lists changed options as parallel comma-separated strings of ids, prices and names
     * at matching positions. Each id with both a price and a name is saved to SQLite as Active. In
     * every basket entry that selected it, its price and name are replaced and the total is
     * rebuilt.
     */
    private void doProductOptionValuesIssues(Product responseProduct, Product newProduct) {
        String optionIDs = responseProduct.getSelectedOptions();
        String optionPrices = responseProduct.getSelectedOptionsPrices();
        String optionNames = responseProduct.getSelectedOptionNames();
        
        // No option id in the reply means nothing is updated.
        if (!TextUtils.isEmpty(optionIDs)) {
            String[] optionIDsArray = optionIDs.split(",");
            String[] optionPricesArray = null;
            if (!TextUtils.isEmpty(optionPrices)) {
                optionPricesArray = optionPrices.split(",");
            }
            String[] optionNamesArray = null;
            if (!TextUtils.isEmpty(optionNames)) {
                optionNamesArray = optionNames.split(",");
            }
            
            if (optionIDsArray != null && optionIDsArray.length > 0) {
                for (int k = 0; k < optionIDsArray.length; k++) {
                    String price = null, name = null;
                    String id  = optionIDsArray[k];
                    // A position missing from the price or name list leaves that value null, and
                    // such ids are skipped whole by the check below.
                    if (optionPricesArray != null && k < optionPricesArray.length) {
                        price = optionPricesArray[k];
                    }
                    if (optionNamesArray != null && k < optionNamesArray.length) {
                        name = optionNamesArray[k];
                    }
                    // Example: ids "9", prices "4", names "Extra" update option 9 in the database
                    // and in every basket entry.
                    if (id != null && price != null && name != null) {
                        // Update in the local database
                        coffee.getMySQLiteHelper(context.getActivity()).
                                updateOptionData(id, price, name, "Active"); 
                        
                        if (coffee.getCurrentAreaOrderList() != null && coffee.getCurrentAreaOrderList().size() > 0) {
                            for (int j = 0; j < coffee.getCurrentAreaOrderList().size(); j++) {
                                Product storedProduct = coffee.getCurrentAreaOrderList().get(j);
                                
                                // The cast needs getSelectedOptionsSet to return a HashSet; any
                                // other Set type throws ClassCastException here.
                                HashSet<String> optionIdsSet = (HashSet<String>) storedProduct.getSelectedOptionsSet();
                                List<ProductOption> productOptionList = storedProduct.getProductOptions();
                                String storedProductOptionIDs = storedProduct.getSelectedOptions();
                                String storedProductOptionPrices = storedProduct.getSelectedOptionsPrices();
                                String storedProductOptionNames = storedProduct.getSelectedOptionNames();
                                
                                // The entry's three parallel lists are rebuilt position by
                                // position. Only positions whose id equals the changed id get the
                                // new price and name; all others are copied unchanged.
                                if (!TextUtils.isEmpty(storedProductOptionIDs)) {
                                    String[] storedProductOptionIDsArray = storedProductOptionIDs.split(",");
                                    String[] storedProductOptionPricesArray = null;
                                    if (storedProductOptionPrices != null) {
                                        storedProductOptionPricesArray = storedProductOptionPrices.split(",");
                                    }
                                    String[] storedProductOptionNamesArray = null;
                                    if (storedProductOptionNames != null) {
                                        storedProductOptionNamesArray = storedProductOptionNames.split(",");
                                    }
                                    if (storedProductOptionIDsArray != null && storedProductOptionIDsArray.length > 0) {
                                        Double storedSelectedProductOptionPrices = 0.0;
                                        String selectedNewOptionIds = "", selectedNewOptionPrice = "", selectedNewOptionName = "";
                                        // Example: stored ids "7,9" with prices "5,3" and change 9
                                        // to 4 gives prices "5,4" and an option sum of 9. With
                                        // base 40 and VAT 25 the total becomes 61.25.
                                        for (int m = 0; m < storedProductOptionIDsArray.length; m++) {
                                            selectedNewOptionIds += storedProductOptionIDsArray[m] + ",";
                                            if (storedProductOptionIDsArray[m].equalsIgnoreCase(id)) {
                                                if (storedProductOptionPricesArray != null && storedProductOptionPricesArray.length > m) {
                                                    storedProductOptionPricesArray[m] = price;
                                                }
                                                if (storedProductOptionNamesArray != null && storedProductOptionNamesArray.length > m) {
                                                    storedProductOptionNamesArray[m] = name;
                                                }
                                            }
                                            // Empty price entries are kept in the rebuilt string
                                            // but add nothing to the sum. A price that is present
                                            // but not numeric throws.
                                            if (storedProductOptionPricesArray != null && m < storedProductOptionPricesArray.length) {
                                                if (!TextUtils.isEmpty(storedProductOptionPricesArray[m])) {
                                                    storedSelectedProductOptionPrices = storedSelectedProductOptionPrices + 
                                                            Double.parseDouble(storedProductOptionPricesArray[m]);
                                                }
                                                selectedNewOptionPrice += (storedProductOptionPricesArray[m] + ",");
                                            }
                                            if (storedProductOptionNamesArray != null && m < storedProductOptionNamesArray.length) {
                                                selectedNewOptionName += (storedProductOptionNamesArray[m] + ",");
                                            }
                                        }
                                        // Removes the trailing comma added by the loop from each
                                        // rebuilt list.
                                        if (selectedNewOptionIds != null && selectedNewOptionIds.trim().endsWith(",")) {
                                            selectedNewOptionIds = selectedNewOptionIds.substring(0, selectedNewOptionIds.length() - 1);
                                        }
                                        if (selectedNewOptionPrice != null && selectedNewOptionPrice.trim().endsWith(",")) {
                                            selectedNewOptionPrice = selectedNewOptionPrice.substring(0, selectedNewOptionPrice.length() - 1);
                                        }
                                        if (selectedNewOptionName != null && selectedNewOptionName.trim().endsWith(",")) {
                                            selectedNewOptionName = selectedNewOptionName.substring(0, selectedNewOptionName.length() - 1);
                                        }
                                        storedProduct.setSelectedOptions(selectedNewOptionIds);
                                        storedProduct.setSelectedOptionsPrices(selectedNewOptionPrice);
                                        storedProduct.setSelectedOptionNames(selectedNewOptionName);
                                        
                                        // The total is rebuilt from scratch as the product's base
                                        // price plus the summed option prices, then VAT. Example:
                                        // base 40, options 5 and 3, VAT 25 gives 60.00.
                                        Double dTotalPrice = storedSelectedProductOptionPrices + Double.parseDouble(storedProduct.getPrice());
                                        
                                        String vatPercent = storedProduct.getVatPercentage();
                                        if (!TextUtils.isEmpty(vatPercent)) {
                                            double dVatPercent = Double
                                                    .parseDouble(storedProduct
                                                            .getVatPercentage());
                                            dTotalPrice = dTotalPrice
                                                    + dTotalPrice * dVatPercent
                                                            / 100;
                                        }
                                        String newTotalPrice = String.format(
                                                Locale.US, "%.2f", dTotalPrice);
                                        storedProduct.setTotalPrice(newTotalPrice);
                                        
                                        // The copy is matched by id text, so it takes the
                                        // recomputed values of the last basket entry with its id.
                                        if (storedProduct.getId().toString().equalsIgnoreCase(newProduct.getId().toString())) {
                                            newProduct.setTotalPrice(newTotalPrice);
                                            newProduct.setSelectedOptions(selectedNewOptionIds);
                                            newProduct.setSelectedOptionsPrices(selectedNewOptionPrice);
                                            newProduct.setSelectedOptionNames(selectedNewOptionName);
                                        }
                                    }
                                }
                                
                                // Each matching option object in the entry's option list is
                                // updated in place, so any other holder of the same list sees the
                                // change.
                                if (productOptionList != null && productOptionList.size() > 0) {
                                    for (int m = 0; m < productOptionList.size(); m++) {
                                        ProductOption option = productOptionList.get(m);
                                        if (option != null && option.getId() != null &&
                                                option.getId().equalsIgnoreCase(id)) {
                                            
                                            // update the option in the product's option list
                                            option.setName(name);
                                            option.setPrice(price);
                                        }
                                    }
                                    storedProduct.setProductOptions(productOptionList);
                                    
                                    if (storedProduct.getId().toString().equalsIgnoreCase(newProduct.getId().toString())) {
                                        newProduct.setProductOptions(productOptionList);
                                    }
                                }
                                
                                if (optionIdsSet != null && !optionIdsSet.contains(id)) {
                                    optionIdsSet.remove(id);
                                    storedProduct.setSelectedOptionsSet(optionIdsSet);
                                    if (storedProduct.getId().toString().equalsIgnoreCase(newProduct.getId().toString())) {
                                        newProduct.setSelectedOptionsSet(optionIdsSet);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * The reply gives a comma-separated list of option ids that are no longer available. Each is
     * set to Disable in SQLite for this product. It is then removed from every basket entry's
     * selection, set and option list, and the entry's total is recomputed without it.
     */
    private void doOptionNotAvailableIssue(Product responseProduct, Product newProduct) {
        String removeOptiondIds = responseProduct.getOptionNotAvailableIds();
        // An empty list of unavailable ids changes nothing.
        if (!TextUtils.isEmpty(removeOptiondIds)) {
            String[] removeOptionIdsArray = removeOptiondIds.split(",");
            if (removeOptionIdsArray != null && removeOptionIdsArray.length > 0) {
                for (int i = 0; i < removeOptionIdsArray.length; i++) {
                    String removeOptionId = removeOptionIdsArray[i];
                    
                    // Disable option in local db
                    coffee.getMySQLiteHelper(context.getActivity()).
                        updateProductOptionStatus(newProduct.getId(), removeOptionId, "Disable");
                    
                    // Remove the option from the products in the basket
                    if (coffee.getCurrentAreaOrderList() != null && coffee.getCurrentAreaOrderList().size() > 0) {
                        // Every basket entry is processed, whatever product it holds. Entries that
                        // did not select the removed id keep their selection, but their total is
                        // still recomputed from the stored values.
                        for (int j = 0; j < coffee.getCurrentAreaOrderList().size(); j++) {
                            Product storedProduct = coffee.getCurrentAreaOrderList().get(j);
                            
                            String storedOptionIDs = storedProduct.getSelectedOptions();
                            String storedOptionPrices = storedProduct.getSelectedOptionsPrices();
                            String storedOptionNames = storedProduct.getSelectedOptionNames();
                            // Entries without selected options skip the rebuild but still have the
                            // id removed from their option list below.
                            if (!TextUtils.isEmpty(storedOptionIDs)) {
                                String[] storedOptionIDsArray = storedOptionIDs.split(",");
                                String[] storedOptionPricesArray = null;
                                if (storedOptionPrices != null) {
                                    storedOptionPricesArray = storedOptionPrices.split(",");
                                }
                                String[] storedOptionNamesArray = null;
                                if (storedOptionNames != null) {
                                    storedOptionNamesArray = storedOptionNames.split(",");
                                }
                                
                                HashSet<String> optionIdsSet = (HashSet<String>) storedProduct.getSelectedOptionsSet();
                                
                                if (storedOptionIDsArray != null && storedOptionIDsArray.length > 0) {
                                    Double dSelectedOptionsPrice = 0.0;
                                    String selectedNewOptionIds = "", 
                                            selectedNewOptionPrice = "", 
                                            selectedNewOptionName = "";
                                    // Positions with the removed id are left out of all three
                                    // rebuilt lists. Example: ids "7,9" with prices "5,3" and id 9
                                    // removed gives "7" and "5". With base 40 and VAT 25 the total
                                    // becomes 56.25.
                                    for (int k = 0; k < storedOptionIDsArray.length; k++) {
                                        if (!storedOptionIDsArray[k].equalsIgnoreCase(removeOptionId)) {
                                            String s = storedOptionIDsArray[k];
                                            selectedNewOptionIds += storedOptionIDsArray[k]+",";
                                            if (storedOptionPricesArray != null && k < storedOptionPricesArray.length) {
                                                String price = storedOptionPricesArray[k];
                                                if (!TextUtils.isEmpty(price)) {
                                                    dSelectedOptionsPrice = dSelectedOptionsPrice + Double.parseDouble(price);
                                                }
                                                selectedNewOptionPrice += storedOptionPricesArray[k]+",";
                                            }
                                            if (storedOptionNamesArray != null && k < storedOptionNamesArray.length) {
                                                String s1 = storedOptionNamesArray[k];
                                                selectedNewOptionName += storedOptionNamesArray[k]+",";
                                            }
                                        } else {
                                            // Remove the option from the hashset
                                            if (optionIdsSet != null && optionIdsSet.contains(removeOptionId)) {
                                                optionIdsSet.remove(removeOptionId);
                                            }
                                        }
                                    }
                                    // update total price
                                    Double dTotalPrice = dSelectedOptionsPrice + 
                                            Double.parseDouble(storedProduct.getPrice());
                                    // Same total formula as getView: base plus option sum, then
                                    // VAT on the whole amount.
                                    String vatPercent = storedProduct.getVatPercentage();
                                    if (!TextUtils.isEmpty(vatPercent)) {
                                        double dVatPercent = Double
                                                .parseDouble(storedProduct
                                                        .getVatPercentage());
                                        dTotalPrice = dTotalPrice
                                                + dTotalPrice * dVatPercent
                                                        / 100;
                                    }
                                    // Formatted in US locale with two decimals, so the total stays
                                    // parseable and matches the format doPriceIssue reads.
                                    String newTotalPrice = String.format(
                                            Locale.US, "%.2f", dTotalPrice);
                                    
                                    storedProduct.setTotalPrice(newTotalPrice);
                                    
                                    // update corresponding fields
                                    if (selectedNewOptionIds != null && selectedNewOptionIds.trim().endsWith(",")) {
                                        selectedNewOptionIds = selectedNewOptionIds.substring(0, selectedNewOptionIds.length() - 1);
                                    }
                                    if (selectedNewOptionPrice != null && selectedNewOptionPrice.trim().endsWith(",")) {
                                        selectedNewOptionPrice = selectedNewOptionPrice.substring(0, selectedNewOptionPrice.length() - 1);
                                    }
                                    if (selectedNewOptionName != null && selectedNewOptionName.trim().endsWith(",")) {
                                        selectedNewOptionName = selectedNewOptionName.substring(0, selectedNewOptionName.length() - 1);
                                    }
                                    storedProduct.setSelectedOptions(selectedNewOptionIds);
                                    storedProduct.setSelectedOptionsPrices(selectedNewOptionPrice);
                                    storedProduct.setSelectedOptionNames(selectedNewOptionName);
                                    if (optionIdsSet != null) {
                                        storedProduct.setSelectedOptionsSet(optionIdsSet);
                                    }
                                    // The copy takes the rebuilt values of every basket entry that
                                    // shares its id, so after the loop it holds the last such
                                    // entry's values.
                                    if (storedProduct.getId().toString().equalsIgnoreCase(newProduct.getId().toString())) {
                                        newProduct.setTotalPrice(newTotalPrice);
                                        newProduct.setSelectedOptions(selectedNewOptionIds);
                                        newProduct.setSelectedOptionsPrices(selectedNewOptionPrice);
                                        newProduct.setSelectedOptionNames(selectedNewOptionName);
                                        if (optionIdsSet != null) {
                                            newProduct.setSelectedOptionsSet(optionIdsSet);
                                        }
                                    }
                                }
                            }
                            
                            // Options with the removed id are taken out of the entry's option
                            // list, so later getView binds and option lookups no longer find them.
                            List<ProductOption> productOptionList = storedProduct.getProductOptions();
                            if (productOptionList != null && productOptionList.size() > 0) {
                                for (int m = 0; m < productOptionList.size(); m++) {
                                    ProductOption option = productOptionList.get(m);
                                    if (option != null && option.getId() != null &&
                                            option.getId().equalsIgnoreCase(removeOptionId)) {
                                        productOptionList.remove(option);
                                    }
                                }
                                storedProduct.setProductOptions(productOptionList);
                                if (storedProduct.equals(newProduct)) {
                                    newProduct.setProductOptions(productOptionList);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * The copy always takes the new VAT percentage and amount. Basket entries are updated only
     * when the unique-area list and the full basket contain the copy by equals.
     */
    private void doVatChangesIssue(Product responseProduct, Product newProduct) {
        newProduct.setVatPercentage(responseProduct.getVatPercentage());
        newProduct.setVatAmount(responseProduct.getVatAmount());
        
        // The unique-area list's equal entry is updated through the index returned by indexOf.
        if (coffee.getCurrentAreaUniqOrderList() != null && coffee.getCurrentAreaUniqOrderList().contains(newProduct)) {
            int index = coffee.getCurrentAreaUniqOrderList().indexOf(newProduct);
            coffee.getCurrentAreaUniqOrderList().get(index).setVatPercentage(responseProduct.getVatPercentage());
            coffee.getCurrentAreaUniqOrderList().get(index).setVatAmount(responseProduct.getVatAmount());

            if (coffee.getCurrentAreaOrderList() != null && coffee.getCurrentAreaOrderList().contains(newProduct)) {
                for (int i = 0; i < coffee.getCurrentAreaOrderList().size(); i++) {
                    if (coffee.getCurrentAreaOrderList().get(i).getId()
                            .equalsIgnoreCase(newProduct.getId())) {
                        
                        coffee.getCurrentAreaOrderList().get(i)
                                .setVatPercentage(responseProduct.getVatPercentage());
                        coffee.getCurrentAreaOrderList().get(i)
                                .setVatAmount(responseProduct.getVatAmount());
                    }
                }
            }
        }
    }
    
    /**
     * Marks the copy and all basket entries with its id as fully used by setting the frozen count
     * equal to the maximum. If the server froze more than the limit, one unit is released on the
     * server.
     */
    private void doMaxPurchaseReachedIssue(final Product responseProduct, final Product newProduct) {
        String maxProductsPerDay = responseProduct.getMaxProductsPerDay();
        String freezedProductsPerDay = responseProduct.getFreezedProductsPerDay();
        int iMaxProductsPerDay = 0, iFreezedProductsPerDay = 0;
        if (!TextUtils.isEmpty(maxProductsPerDay)) {
            iMaxProductsPerDay = Integer.parseInt(maxProductsPerDay);
        }
        if (!TextUtils.isEmpty(freezedProductsPerDay)) {
            iFreezedProductsPerDay = Integer.parseInt(freezedProductsPerDay);
        }
        if (iFreezedProductsPerDay < 0) {
            iFreezedProductsPerDay = 0;
        }
        // A negative frozen count is clamped to 0 first, so a negative remaining value can only
        // come from frozen units above the maximum.
        int iRemainingProductsPerDay = iMaxProductsPerDay - iFreezedProductsPerDay;

        // With frozen equal to maximum, remaining works out to 0 in getView and addToBasket, so
        // the product can no longer be added.
        newProduct.setFreezedProductsPerDay(responseProduct.getMaxProductsPerDay());
        newProduct.setMaxProductsPerDay(responseProduct.getMaxProductsPerDay());

        if (coffee.getCurrentAreaOrderList() != null && coffee.getCurrentAreaOrderList().contains(newProduct)) {
            for (int i = 0; i < coffee.getCurrentAreaOrderList().size(); i++) {
                if (coffee.getCurrentAreaOrderList().get(i).getId()
                        .toString()
                        .equalsIgnoreCase(newProduct.getId().toString())) {
                    coffee.getCurrentAreaOrderList().get(i).setFreezedProductsPerDay(responseProduct.getMaxProductsPerDay());
                    coffee.getCurrentAreaOrderList().get(i).setMaxProductsPerDay(responseProduct.getMaxProductsPerDay());
                }
            }
        }
        // Example: maximum 3 with 4 frozen gives -1, so one unit is released; with exactly 3
        // frozen nothing is released.
        if (iRemainingProductsPerDay < 0) {
            releaseStock(newProduct, 1);
        }
    }
    
    /**
     * Asks the server to release the given number of units of a product. The call runs on its own
     * thread and never touches the lists.
     */
    private void releaseStock(final Product product, final int count){
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                // The call blocks its worker thread; the result is passed to the UI thread only
                // while the fragment is still attached.
                final boolean success = NIFServer.releaseStock(coffee, product, count);
                if (context.getActivity() != null) {
                    context.getActivity().runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            if (success) {
                                // released product from server
                            }
                        }
                    });
                }
            }
        }).start();
    }
}
