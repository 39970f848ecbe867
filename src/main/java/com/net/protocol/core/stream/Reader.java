/*
 * Empty abstract base that StreamParser extends; it declares no members.
 */
package com.net.protocol.core.stream;

public abstract class Reader {
}
