package arc.remgem.pers.callback;

/**
 * Interface for RemCallback's.
 * 
 */
public interface IRemCallback { 
	/** Method to trigger the callbacks */
	public void trigger (Object _result);
	/** Method to trigger the fault-callbacks */
	public void triggerFail (int _status, String _msg);
}
