/*
 * Body encodings that a data message can declare in its Content-Encoding header.
 */
package com.aop.protocol.message;

public enum ContentEncoding
{
  gzip,  identity;
}
