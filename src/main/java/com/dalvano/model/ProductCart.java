package com.dalvano.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.math.BigDecimal;

/**
 * A line of the local shopping cart (orderId 0) or of an order (orderId set). The server sends
 * order lines as the orderItems of an order.
 */
@Table(name = "ProductCarts")
public class ProductCart extends Model {
    public static final String COLUMN_ORDER_ID = "orderId";
    public static final String COLUMN_PRODUCT_ID = "productId";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_PRODUCT_IMAGE = "productImage";
    public static final String COLUMN_PRICE = "price";
    public static final String COLUMN_QUANTITY = "quantity";
    public static final String COLUMN_PRODUCT = "product";
    public static final String COLUMN_ORDER = "userOrder";

    /**
     * Lines added to the cart since the cart was last opened; the cart icon shows it as a badge.
     */
    private static int sUpdates;

    @Column(name = COLUMN_ORDER_ID)
    private int orderId;
    @Column(name = COLUMN_PRODUCT_ID)
    private int productId;
    @Column(name = COLUMN_NAME)
    private String name;
    @Column(name = COLUMN_PRODUCT_IMAGE)
    private String productImage;
    /**
     * The unit price as a plain decimal string, as in Product.
     */
    @Column(name = COLUMN_PRICE)
    private String price;
    @Column(name = COLUMN_QUANTITY)
    private int quantity;
    @Column(name = COLUMN_PRODUCT)
    private Product product;
    @Column(name = COLUMN_ORDER)
    private UserOrder order;

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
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

    public String getProductImage() {
        return productImage;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    /**
     * The unit price; null when none was set.
     */
    public BigDecimal getPrice() {
        return price == null ? null : new BigDecimal(price);
    }

    public void setPrice(BigDecimal price) {
        this.price = price == null ? null : price.toPlainString();
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * The linked product, or the stored one with this productId when none is linked.
     */
    public Product getProduct() {
        if (product == null) {
            return Product.getProduct(productId);
        }
        return product;
    }

    public void setOrder(UserOrder order) {
        this.order = order;
    }

    /**
     * Adds one piece of the product to the local cart: the cart line of that product gets one
     * more, or a new line with quantity 1 is made. A product not stored yet is stored first.
     */
    public static void addToShoppingCart(Product product) {
        Product stored = product.getId() != null ? product : Product.update(product);
        if (stored == null) {
            return;
        }
        ProductCart cart = new Select().from(ProductCart.class)
                .where(COLUMN_ORDER_ID + "=? AND " + COLUMN_PRODUCT_ID + "=?", 0, stored.getProductId())
                .executeSingle();
        if (cart == null) {
            cart = new ProductCart();
            cart.productId = stored.getProductId();
            cart.quantity = 0;
        }
        cart.product = stored;
        cart.name = stored.getName();
        cart.productImage = stored.getImage();
        cart.setPrice(stored.getPrice());
        cart.quantity += 1;
        cart.save();
        sUpdates++;
    }

    public static int getUpdates() {
        return sUpdates;
    }

    public static void clearUpdates() {
        sUpdates = 0;
    }

    /**
     * Saves an order line. A line already stored (it has an id) is saved as it is; otherwise the
     * stored line of the same order and product is refreshed, or the line is stored new.
     */
    public static ProductCart update(ProductCart cart) {
        ProductCart origin = cart;
        if (cart.getId() == null) {
            ProductCart stored = new Select().from(ProductCart.class)
                    .where(COLUMN_ORDER_ID + "=? AND " + COLUMN_PRODUCT_ID + "=?", cart.orderId, cart.productId)
                    .executeSingle();
            if (stored != null) {
                stored.name = cart.name;
                stored.productImage = cart.productImage;
                stored.price = cart.price;
                stored.quantity = cart.quantity;
                origin = stored;
            }
        }
        origin.save();
        return origin;
    }
}
