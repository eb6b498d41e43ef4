// Stands in for the vendor PDF SDK (com.lorvatix.mobile.pdfreader), which no registry serves; own code written from its callers.
package com.lorvatix.mobile.pdfreader.signature;

/**
 * 文档中找到的一个签名：签名域名称，以及签名后文档是否未被改动（签名覆盖整个文档）
 */
public class VerifySignatureResult {
    public final String name;
    public final boolean coversWholeDocument;

    public VerifySignatureResult(String name, boolean coversWholeDocument) {
        this.name = name;
        this.coversWholeDocument = coversWholeDocument;
    }
}
