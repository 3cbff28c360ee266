// Stand-in for vivo's union SDK, not vivo's code.
package com.vivo.unionsdk.open;

/**
 * Immutable order result from a package-private constructor; uid has no getter.
 */
public class OrderResultInfo {
    private final String transNo, cpOrderNumber, productPrice, orderStatus;
    final String uid;

    OrderResultInfo(String transNo, String cpOrderNumber, String productPrice, String orderStatus, String uid) {
        this.transNo = transNo;
        this.cpOrderNumber = cpOrderNumber;
        this.productPrice = productPrice;
        this.orderStatus = orderStatus;
        this.uid = uid;
    }

    public String getTransNo() { return transNo; }

    public String getCpOrderNumber() { return cpOrderNumber; }

    public String getProductPrice() { return productPrice; }

    public String getOrderStatus() { return orderStatus; }
}
