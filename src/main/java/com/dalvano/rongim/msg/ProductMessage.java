/*
 * Carries a product inside an IM message. obtain copies the fields from a Product, encode writes
 * them as JSON bytes, and the byte-array constructor reads those bytes back. Both sides must use
 * the same four key names. The price travels as a plain decimal string, so the decoded BigDecimal
 * keeps the digits and scale it was sent with.
 */
package com.dalvano.rongim.msg;

import com.dalvano.model.Product;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.rong.imlib.model.MessageContent;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * An IM message that carries a product: id, name, price and picture, encoded as JSON
 * {"productId", "productName", "price", "imageUrl"}. The price travels as a string so no digits are
 * lost.
 */
public class ProductMessage extends MessageContent {
    private static final ObjectMapper JSON = new ObjectMapper();

    private int productId;
    private String productName;
    private BigDecimal price;
    private String imageUrl;

    /**
     * Used only by obtain, which then sets the fields one by one.
     */
    private ProductMessage() {
    }

    /**
     * Decodes the bytes that encode() wrote.
     */
    public ProductMessage(byte[] data) {
        try {
            // Read as an untyped map, so each value is converted by hand below.
            Map<?, ?> map = JSON.readValue(data, Map.class);
            Object id = map.get("productId");
            // String.valueOf and then parseInt accept the id whether the JSON holds it as a number
            // or as a string. A missing id becomes 0.
            productId = id == null ? 0 : Integer.parseInt(String.valueOf(id));
            productName = (String) map.get("productName");
            Object p = map.get("price");
            // Built from the string form so the digits written by toPlainString come back exactly:
            // "12.50" gives 12.50 with scale 2. A missing price stays null.
            price = p == null ? null : new BigDecimal(String.valueOf(p));
            imageUrl = (String) map.get("imageUrl");
        } catch (IOException e) {
            // A body that is not valid JSON is reported as a bad argument.
            throw new IllegalArgumentException(e);
        }
    }

    public static ProductMessage obtain(Product product) {
        ProductMessage msg = new ProductMessage();
        msg.productId = product.getProductId();
        msg.productName = product.getName();
        msg.price = product.getPrice();
        msg.imageUrl = product.getImage();
        return msg;
    }

    @Override
    public byte[] encode() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("productId", productId);
        map.put("productName", productName);
        // toPlainString avoids exponent notation: a price of 1E+3 is sent as "1000", which the
        // decoder reads back unchanged.
        map.put("price", price == null ? null : price.toPlainString());
        map.put("imageUrl", imageUrl);
        try {
            return JSON.writeValueAsBytes(map);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
