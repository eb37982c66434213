/*
 * Implements the RC4 stream cipher. The key string's characters build a 256-entry permutation, and
 * each input byte is then XORed with a keystream byte drawn from that permutation, so encrypting
 * and decrypting are the same call.
 */
package com.ut.mini.a;

public class a {
	/**
	 * Holds the permutation plus the two running indices i and j, which are saved after each pass.
	 */
	private static class a_2 {
		public int[] a;
		public int b;
		public int c;
		public a_2() {
			a = new int[256];
		}
	}
	public static byte[] a(byte[] clearBts,String keyString) {
		byte[] outbuf = null;
		// A null input or a null key gives null.
		if((clearBts != null) && (keyString != null)) {
			a_2 state = a(keyString);
			if(state != null) {
				outbuf = a(clearBts,state);
			}
		}
		return outbuf;
	}
    private static a_2 a(String keyString) {
    	a_2 state = null;
    	int size = 256;
    	if(keyString != null) {
    		state = new a_2();
			for(int i=0;i<size;i++) {
				state.a[i] = i;
			}
			state.b = 0;
			state.c = 0;
			int j = 0;
			int keyCount = 0;
			try {
				for(int i=0;i<size;i++) {
					// The key is cycled through its characters. An empty key throws at charAt, and
					// the catch turns that into a null state and so a null result.
					j = (j + keyString.charAt(keyCount)+state.a[i])%size;
					int temp = state.a[i];
					state.a[i] = state.a[j];
					state.a[j] = temp;
					
					keyCount++;
					keyCount = keyCount % (keyString.length());
				}
			} catch(Exception exp) {
				state = null;
			}			
    	}
    	return state;
    }
    
	private static byte[] a(byte[] clearBts,a_2 state) {
		if((clearBts != null) && (state != null)) {
			int i = 0;
			int j = 0;
			i = state.b;
			j = state.c;
			int size = 256;
			for (int k = 0; k < clearBts.length; k++) {
				i = (i + 1) % size;
				j = (j + state.a[i]) % size;
				int temp = state.a[i];
				state.a[i] = state.a[j];
				state.a[j] = temp;
				int point = (state.a[i] + state.a[j]) % size;
				// The input array itself is overwritten and returned, so a caller that still needs
				// the plain bytes must pass a copy.
				clearBts[k] = (byte) (clearBts[k] ^ state.a[point]);
			}
			
			state.b = i;
			state.c = j;
		} else {
			clearBts = null;
		}
		return clearBts;
	}
}
