package com.ads.tracking;

/**
 * CryptoUtils 的加解密方向
 */
enum CryptMode {
    Encode, Decode
}
