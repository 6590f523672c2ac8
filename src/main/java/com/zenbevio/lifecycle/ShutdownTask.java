/*
 * A Runnable that ends the whole process with exit status zero.
 */
package com.zenbevio.lifecycle;

final class ShutdownTask implements Runnable {
  @Override
  public void run() {
    // Exits the JVM, running shutdown hooks; status 0 signals normal termination.
    System.exit(0);
  }
}
