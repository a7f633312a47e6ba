// Bring-up placeholder: EkenSkuDetail comes into the build with its own issue.
package com.dravivia.doorbell.pay;

public class EkenSkuDetail {
}
