/*
 * Holds one product entry as five public strings that the constructor stores in argument order and
 * the getters return unchanged; nothing is checked.
 */
package com.mivitra.list_View_Adapter;

public class ProductsListModel {

    public String product_id;
    public String product_name;
    public String product_varients;
    public String product_open;
    public String product_closed;

    /**
     * Parameters map by position: model_id to product_id, modle_name to product_name,
     * modle_varient to product_varients, then open and closed.
     */
    public ProductsListModel(String model_id, String modle_name, String modle_varient, String model_open, String model_closed) {
        this.product_id = model_id;
        this.product_name = modle_name;
        this.product_varients = modle_varient;
        this.product_open = model_open;
        this.product_closed = model_closed;
    }

    public String getProductsID() {
        return product_id;
    }

    public String getProductsName() {
        return product_name;
    }

    public String getProductsVarients() {
        return product_varients;
    }

    public String getProductsOpen() {
        return product_open;
    }

    public String getProductsClosed() {
        return product_closed;
    }
}
