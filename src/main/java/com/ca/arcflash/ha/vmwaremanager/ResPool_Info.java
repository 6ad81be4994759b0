/*
 * Holds a resource pool's reference, name and parent reference; setpoolName stores the URL-decoded
 * UTF-8 form of its input, so getpoolName returns the decoded text.
 */
package com.ca.arcflash.ha.vmwaremanager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

	public class ResPool_Info {

		private String poolMoref;
		private String poolName;
		private String parentPoolMoref;
		
		private String decodeName(String poolName){
			String decodedStr = null;
			try {
				// '+' becomes a space and each %XX becomes a byte, so "Pool%201+A" turns into
				// "Pool 1 A". A stray '%', as in "100%", makes URLDecoder throw
				// IllegalArgumentException.
				decodedStr = URLDecoder.decode(poolName, "UTF-8");
			} catch (UnsupportedEncodingException ex) {
				throw new RuntimeException("URL does not support UTF-8");
			}
			return decodedStr;
		}
		
		public String getpoolMoref() {
			return poolMoref;
		}

		public void setpoolMoref(String poolMoref) {
			this.poolMoref = poolMoref;
		}

		public String getpoolName() {
			return poolName;
		}

		public void setpoolName(String poolName) {
			this.poolName = decodeName(poolName);
		}

		public String getparentPoolMoref() {
			return parentPoolMoref;
		}

		public void setparentPoolMoref(String parentPoolMoref) {
			this.parentPoolMoref = parentPoolMoref;
		}
		
	}
