package arc.remgem.servlet.auth;

import java.util.HashMap;
import java.util.Map;

public class AuthNonceCount{
	public final static int MAX_NC_COUNT= 5;
	
	private boolean changeNonce = false;
	
	//HashMap<nonce, ncCount>
	final Map ncCount = new HashMap();
	
	public AuthNonceCount()
	{
		
	}
	/**
	 * @param nonce -> max 5 nonce count for DigestAuth
	 * @return false if the nonce count limit is reached
	 */
	public synchronized boolean ncCountCheck(String nonce)
	{
		//Nonce Count check
		Integer tmpCounter = null;
		if(ncCount.get(nonce)==null)
		{
			tmpCounter = new Integer(1);
		}   
		else
		{
			int i = ((Integer)ncCount.get(nonce)).intValue();
			if(i+1>=MAX_NC_COUNT){
				changeNonce = true;
				return false;
			}else{
				tmpCounter = new Integer(i+1);
			}   
		}   
		ncCount.put(nonce, tmpCounter );
		changeNonce = false;
		return true;
	}
	
	/**
	 * Marks the nonce as used up: every later check of it fails.
	 */
	public synchronized void clear(String nonce)
	{
		ncCount.put(nonce, new Integer(MAX_NC_COUNT));
	}
	
	public synchronized boolean changeNonce()
	{
		return changeNonce;
	}
	
	
}
