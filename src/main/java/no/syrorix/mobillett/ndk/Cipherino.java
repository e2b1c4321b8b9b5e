/*
 * Declares one native method that maps three ints to an int.
 */
package no.syrorix.mobillett.ndk;

public class Cipherino {

    public native int getCipherino(int first, int second, int third);

}
