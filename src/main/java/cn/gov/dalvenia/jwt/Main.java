/*
 * Runs one sample call: gets a fresh client, sends a StringBuffer to method searchCF of service
 * "search" and prints the string reply.
 */
package cn.gov.dalvenia.jwt;

import cn.gov.dalvenia.jwt.core.JWPT_Client;

public class Main {
	
	public static void main(String[] args) {
		
		try {
			
			JWPT_Client client = JWPT_Client.getInstance();
			
			StringBuffer buffer = new StringBuffer("test");
			Object[] params = {buffer};
			String rst  = client.callService(params, "searchCF","search");
			System.out.println(rst);
			
			
		} catch (Exception e) {
			e.printStackTrace();			
		}

	}

}
