/*
 * Maps a product row and syncs incoming product data into the local table. update() matches by
 * productId: a status of 1 deletes the stored product or blocks its insert, an existing row gets a
 * fixed set of fields copied and saved, and a new one is saved as is. In those last two cases the
 * incoming image list is attached to the stored product and passed to ProductImage.update.
 * delete() removes images and reviews before the product row, and price is kept as a string column
 * converted to and from BigDecimal.
 */
package com.dalvano.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.math.BigDecimal;
import java.util.List;

@Table(name = "products")
public class Product extends Model {

    public static final String COLUMN_ID = "productId";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_META_KEYWORDS = "metaKeywords";
    public static final String COLUMN_META_DESCRIPTION = "metaDescription";
    public static final String COLUMN_QUANTITY = "quantity";
    public static final String COLUMN_TAG = "tag";
    public static final String COLUMN_IMAGE = "image";
    public static final String COLUMN_PRICE = "price";
    public static final String COLUMN_MARKET_PRICE = "marketPrice";
    public static final String COLUMN_SORT_ORDER = "sortOrder";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_SALE_COUNT = "saleCount";
    public static final String COLUMN_COMMENT_COUNT = "commentCount";
    public static final String COLUMN_VIEW_COUNT = "viewCount";
    public static final String COLUMN_AVAILABLE_DATE = "availableDate";
    public static final String COLUMN_CREATED_TIME = "createdTime";
    public static final String COLUMN_UPDATED_TIME = "updatedTime";
    public static final String COLUMN_IS_FAVOUR = "favour";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_COMMENTS_TIMESTAMP = "commentsTimestamp";
    public static final String COLUMN_TIMESTAMP = "productTimestamp";
    public static final String COLUMN_DETAIL_TIMESTAMP = "detailTimestamp";
    public static final String COLUMN_AD_WORDS = "adWords";

    /**
     * Not a column: an in-memory image list set before saving, or null, in which case
     * getProductImageList loads from the database.
     */
    List<ProductImage> productImageList;
    /**
     * Unique with REPLACE on conflict, so saving another object with an existing productId
     * replaces that row in SQLite.
     */
    @Column(name = COLUMN_ID, onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    private int productId;
    @Column(name = COLUMN_NAME)
    private String name;
    @Column(name = COLUMN_META_KEYWORDS)
    private String metaKeywords;
    @Column(name = COLUMN_META_DESCRIPTION)
    private String metaDescription;
    @Column(name = COLUMN_QUANTITY)
    private String quantity;
    @Column(name = COLUMN_TAG)
    private String tag;
    @Column(name = COLUMN_IMAGE)
    private String image;
    /**
     * Price is stored as a decimal string, so a BigDecimal round-trips through toPlainString and
     * the String constructor without loss; 19.90 stays 19.90 with its scale of 2.
     */
    @Column(name = COLUMN_PRICE)
    private String price;
    @Column(name = COLUMN_MARKET_PRICE)
    private float marketPrice;
    @Column(name = COLUMN_SORT_ORDER)
    private float sortOrder;
    @Column(name = COLUMN_STATUS)
    private int status;
    @Column(name = COLUMN_SALE_COUNT)
    private int saleCount;
    @Column(name = COLUMN_COMMENT_COUNT)
    private int commentCount;
    @Column(name = COLUMN_VIEW_COUNT)
    private int viewCount;
    @Column(name = COLUMN_AVAILABLE_DATE)
    private long availableDate;
    @Column(name = COLUMN_CREATED_TIME)
    private long createdTime;
    @Column(name = COLUMN_UPDATED_TIME)
    private long updatedTime;
    @Column(name = COLUMN_DESCRIPTION)
    private String description;
    @Column(name = COLUMN_AD_WORDS)
    private String adWords;
    @Column(name = COLUMN_IS_FAVOUR)
    private boolean favour;
    @Column(name = COLUMN_TIMESTAMP)
    private long timestamp;
    @Column(name = COLUMN_COMMENTS_TIMESTAMP)
    private long commentsTimestamp;

    /**
     * Reviews are linked through their product column; Product.delete uses this list to remove
     * them.
     */
    public List<ProductReview> comments() {
        return getMany(ProductReview.class, "product");
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMetaKeywords() {
        return metaKeywords;
    }

    public void setMetaKeywords(String metaKeywords) {
        this.metaKeywords = metaKeywords;
    }

    public String getMetaDescription() {
        return metaDescription;
    }

    public void setMetaDescription(String metaDescription) {
        this.metaDescription = metaDescription;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public BigDecimal getPrice() {
        // Throws NumberFormatException when price is not a number and NullPointerException when it
        // was never set.
        return new BigDecimal(price);
    }

    public void setPrice(BigDecimal price) {
        // Throws NullPointerException on a null price; toPlainString avoids exponent notation, so
        // 1E+3 is stored as 1000.
        this.price = price.toPlainString();
    }

    public float getMarketPrice() {
        return marketPrice;
    }

    public void setMarketPrice(float marketPrice) {
        this.marketPrice = marketPrice;
    }

    public float getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(float sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getSaleCount() {
        return saleCount;
    }

    public void setSaleCount(int saleCount) {
        this.saleCount = saleCount;
    }

    public long getAvailableDate() {
        return availableDate;
    }

    public void setAvailableDate(long availableDate) {
        this.availableDate = availableDate;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isFavour() {
        return favour;
    }

    public void setFavour(boolean favour) {
        this.favour = favour;
    }

    public List<ProductImage> getProductImageList() {
        // Returns the in-memory list when one was set; otherwise a saved product with a non-null
        // id queries ProductImage rows whose product column points here, and an unsaved one
        // returns null. The queried list is not cached, so each call runs a new query.
        if (productImageList == null && getId() != null) {
            return getMany(ProductImage.class, "product");
        }
        return productImageList;
    }

    public void setProductImageList(List<ProductImage> productImageList) {
        this.productImageList = productImageList;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getCommentsTimestamp() {
        return commentsTimestamp;
    }

    public void setCommentsTimestamp(long commentsTimestamp) {
        this.commentsTimestamp = commentsTimestamp;
    }

    public String getAdWords() {
        return adWords;
    }

    public void setAdWords(String adWords) {
        this.adWords = adWords;
    }

    public static void delete(Product p){
        // products loaded from the database have no in-memory image list
        List<ProductImage> productImageList = p.getProductImageList();
        if(productImageList!=null){
            for(ProductImage productImage:productImageList){
                productImage.delete();
            }
        }
        // The count gates the review query: with commentCount 0, comments() is not called and no
        // review rows are touched.
        if(p.getCommentCount()>0){
            for(ProductReview review:p.comments()){
                review.delete();
            }
        }

        // Children go first, then the product row, so no image or review is left pointing at a
        // removed product.
        p.delete();
    }

    public static Product getProduct(int productId) {
        // Returns null when no row has this productId.
        return new Select().from(Product.class).where(COLUMN_ID + "=?", productId).executeSingle();
    }

    public static List<Product> getAvailableProducts() {
        // Keeps only products whose availableDate is later than the current time in epoch
        // milliseconds, newest createdTime first, so availableDate has to be stored in the same
        // unit.
        return new Select().from(Product.class).orderBy(Product.COLUMN_CREATED_TIME + " DESC").where(COLUMN_AVAILABLE_DATE + ">?", System.currentTimeMillis()).execute();
    }


    /**
     *
     * @param p  remote product
     */
    public static Product update(Product p) {
        Product originProduct = new Select().from(Product.class).where(COLUMN_ID + "=?", p.getProductId()).executeSingle();
        // Stays null on both status-1 paths, so a null return tells the caller nothing was kept.
        Product returnProduct = null;
        if (originProduct != null) {
            if(p.getStatus()==1){
                //status=1，表示该产品被删除了
                Product.delete(originProduct);
                return returnProduct;
            }
            // Only these fields follow the incoming product; metaKeywords, metaDescription,
            // sortOrder, favour, adWords, createdTime and commentsTimestamp keep their stored
            // values, so a stored favour flag survives a refresh.
            originProduct.setUpdatedTime(p.getUpdatedTime());
            originProduct.setPrice(p.getPrice());
            originProduct.setMarketPrice(p.getMarketPrice());
            originProduct.setSaleCount(p.getSaleCount());
            originProduct.setAvailableDate(p.getAvailableDate());
            originProduct.setCommentCount(p.getCommentCount());
            originProduct.setName(p.getName());
            originProduct.setDescription(p.getDescription());
            originProduct.setQuantity(p.getQuantity());
            // Status here is never 1, since that case returned above.
            originProduct.setStatus(p.getStatus());
            originProduct.setImage(p.getImage());
            originProduct.setViewCount(p.getViewCount());
            originProduct.setTag(p.getTag());
            originProduct.setTimestamp(p.getTimestamp());
            originProduct.save();
        } else {
            // A new product with status 1 is not inserted and null is returned; any other status
            // saves the incoming object, which becomes the row to return.
            if(p.getStatus()!=1){
                //product已经被删除了，就不重新插入了

                p.save();
                originProduct=p;
            }else{
                return returnProduct;
            }

        }
        //update product images
        if (p.getProductImageList() != null) {
            // Images are read from the incoming p, not from the stored row; when p has no
            // in-memory list but has a database id, getProductImageList falls back to a query.
            // Each image is pointed at the stored product before ProductImage.update handles it.
            for(ProductImage productImage:p.getProductImageList()){
                productImage.setProduct(originProduct);
                ProductImage.update(productImage);
            }
        }
        returnProduct=originProduct;
        return returnProduct;
    }

}
