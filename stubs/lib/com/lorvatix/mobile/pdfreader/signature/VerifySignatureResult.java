// Stands in for the vendor PDF SDK (com.lorvatix.mobile.pdfreader), which no registry serves; own code written from its callers.
package com.lorvatix.mobile.pdfreader.signature;

/**
 * 文档中找到的一个签名
 */
public class VerifySignatureResult {
}
