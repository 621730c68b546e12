/*
 * Holds one purchasable product as public fields with bean-style accessors, and serialises it to a
 * JSON string. The nested GgProduct carries store-side product details and is embedded in the
 * outer JSON as its own serialised string. Both toString methods log the exception and return an
 * empty string if building the JSON throws.
 */
package com.torlavio.sdk.hw.pay;

import android.util.Log;

import org.json.JSONObject;

/**
 * Pay product parameter
 *
 */
public class PayParams {
    /**
     * Returns the public field, which only direct assignment can change, so it stays 0 unless a
     * caller writes productType itself.
     */
    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        // The given value is ignored.
    }

    public int productType = 0;

    /**
     * Product id
     */
    public String productId;
    /**
     * Product name
     */
    public String productName;
    /**
     * Product describe
     */
    public String productDesc;

    /**
     * A primitive, so an unset price serialises as 0 rather than being left out.
     */
    public long price;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public GgProduct getGgProduct() {
        return ggProduct;
    }

    public void setGgProduct(GgProduct ggProduct) {
        this.ggProduct = ggProduct;
    }

    /**
     * Optional; toString adds the ggProduct key only when this is non-null.
     */
    public GgProduct ggProduct;

    @Override
    public String toString() {
        try {
            // Android's JSONObject.put removes the key when the value is null, so unset string
            // fields are simply absent from the output.
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("productId", productId);
            jsonObj.put("productName", productName);
            jsonObj.put("productDesc", productDesc);
            jsonObj.put("price", price);
            // This key is capitalised, unlike the others, so readers of the JSON must look up
            // ProductType exactly.
            jsonObj.put("ProductType", productType);
            if (ggProduct != null) {
                // Embedded as a string rather than a nested object, so its fields appear inside
                // one quoted, escaped value that consumers must parse a second time.
                jsonObj.put("ggProduct", ggProduct.toString());
            }

            return jsonObj.toString();
        } catch (Exception e) {
            Log.e("MARSDK", "PayParams Exception:" + e.toString());
            // Failure yields an empty string instead of JSON, with the exception visible only in
            // the log.
            return "";
        }
    }


    /**
     * Store-side description of the product, filled through its public fields or setters; unlike
     * the outer class its productType is a String and its setter stores the value given.
     */
    public static class GgProduct {
        public GgProduct() {
        }

        public String productId;//商品Id
        public String productType;     //商品类型
        public String title;           //商品标题
        public String name;            //商品名称
        public String description;     //商品描述
        public long priceAmountMicros;//金额
        public String formattedPrice; //格式化后的金额
        public String priceCurrencyCode; //金额Code
        public String ggdata;    //商品信息

        /**
         * To json string
         *
         * @return json string
         */
        public String toString() {
            try {
                // Same null handling as the outer toString: null string fields are left out, while
                // priceAmountMicros is always written, as 0 if unset.
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("productId", productId);
                jsonObj.put("productType", productType);
                jsonObj.put("title", title);
                jsonObj.put("name", name);
                jsonObj.put("description", description);
                jsonObj.put("priceAmountMicros", priceAmountMicros);
                jsonObj.put("formattedPrice", formattedPrice);
                jsonObj.put("priceCurrencyCode", priceCurrencyCode);
                jsonObj.put("ggdata", this.ggdata);
                return jsonObj.toString();
            } catch (Exception e) {
                Log.e("MARSDK", "PayParams  GgProduct Exception:" + e.toString());
                // Returns an empty string on failure, so the outer toString then embeds an empty
                // ggProduct value.
                return "";
            }
        }


        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public String getProductType() {
            return productType;
        }

        public void setProductType(String productType) {
            this.productType = productType;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public void setPriceAmountMicros(long priceAmountMicros) {
            this.priceAmountMicros = priceAmountMicros;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public void setFormattedPrice(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        public void setPriceCurrencyCode(String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
        }

        public String getGgdata() {
            return ggdata;
        }

        public void setGgdata(String ggdata) {
            this.ggdata = ggdata;
        }
    }


}
