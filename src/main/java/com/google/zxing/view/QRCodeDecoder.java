/*
 * Declares a class in this package with no fields or methods.
 */
package com.google.zxing.view;

public class QRCodeDecoder {
}
