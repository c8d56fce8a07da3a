package com.pridetra.openbank.h5sdk.network.encrypt;

/**
 * SM3摘要（32字节），由BouncyCastle实现
 */
public class SM3Digest extends org.bouncycastle.crypto.digests.SM3Digest {
}
