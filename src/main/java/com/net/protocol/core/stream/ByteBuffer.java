/*
 * A growable byte queue. append adds at the end and doubles capacity as needed. consume takes
 * bytes from the front and shifts the rest down. StreamParser reads data, count and scanOffset
 * directly.
 */
package com.net.protocol.core.stream;

import java.util.Arrays;

public final class ByteBuffer {

  byte [] data = null;
  int count = 0;
  int scanOffset = 0;

  public ByteBuffer () {

    this.data = new byte [1024];
  }

  public byte byteAt (int index) {

    if (index < 0 || index >= count)
      throw new ArrayIndexOutOfBoundsException ();
    
    return data [index];
  }

  public void append (byte [] data) {

    // Example: capacity 1024, count 1000, appending 100 grows to 2048.
    if ((this.count + data.length) > this.data.length) {

      // make buffer bigger
      int newsize = this.data.length;

      while (newsize < (this.count + data.length)) newsize = newsize << 1;

      byte[] newdata = new byte [newsize];
      System.arraycopy (this.data, 0, newdata, 0, this.count);
      this.data = newdata;
      newdata = null;
    }
  
    // copy
    System.arraycopy (data, 0, this.data, this.count, data.length);
    this.count += data.length;
  }
  
  public byte [] toArray () {
    
    byte [] array = new byte [this.count];
    System.arraycopy (this.data, 0, array, 0, this.count);
    return array;
  }

  public byte [] consume (int count) {

    int i = 0;
    
    if (count < 0 || count > this.count)
      throw new ArrayIndexOutOfBoundsException ();
    
    byte[] consumed = new byte [count + i];
    System.arraycopy (this.data, 0, consumed, 0, count + i);
    // The rest shifts to the front, then the freed tail is zeroed.
    System.arraycopy (this.data, count, this.data, 0, this.count - count);
    this.count -= (count + i);
    Arrays.fill (this.data, this.count, this.count + (count + i), (byte) 0);
    return consumed;
  }
}
