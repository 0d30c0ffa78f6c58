/*
 * Renders a slider form element with a range and step, and exports its value as text. The bounds
 * and step are plain fields written by setters and read by getHTML on each render, so changes take
 * effect on the next call.
 */
package arc.remgem.html.form;

import arc.remgem.utils.Exportable;
import arc.remgem.utils.ValuePersistence;
import arc.remgem.utils.snippet.Snippet;

public class WidgetSlider extends FormElement implements Exportable{
	
	private final Snippet sliderSnippet;
	
	/**
	 * min and max start at 0 until set; step comes from the constructor and can be replaced by
	 * setStep.
	 */
	long min,max,step;
	
	boolean isPollSlider = false;
	
	public WidgetSlider(int pId, String pKey, long step ) {
		super(pId, pKey);
		
		sliderSnippet = getSnippet( "w_sliderSnippet");
		this.step = step;
	}

	public void setMin(long pMin) {
		min = pMin;
	}
	
	public void setMax(long pMax) {
		max = pMax;
	}	

	public void setStep(long pStep) {
		step = pStep;
	}	
	
	public long getMax(){
		return max;
	}
	
	public long getMin(){
		return  min;	
	}
	
	public long getStep(){
		return step;	
	}
	
	public void setPollSlider( boolean pPollSlider){
		isPollSlider = pPollSlider;
	}

	public String getHTML(String pServerURI){
		sliderSnippet.resetReplacements();
		replaceToolTip(sliderSnippet);
		
		sliderSnippet.replace("label", getKey());
		sliderSnippet.replace("wid", getId());
		sliderSnippet.replace("action",  getAction( pServerURI));
		sliderSnippet.replace("min", min);
		sliderSnippet.replace("max", max);
		sliderSnippet.replace("step", step);
		// Adds the "pollslider" marker only after setPollSlider(true).
		sliderSnippet.replace("pollslider", isPollSlider ? "pollslider" : "");
		
		// Without a value, both the current and the previous value placeholders get "-1".
		if( getValue() != null){
			sliderSnippet.replace("value", getValue().toString());
			sliderSnippet.replace("prevval", getValue().toString());
		}else{
			sliderSnippet.replace("value","-1");
			sliderSnippet.replace("prevval","-1");			
		}

  	String userAgent = ValuePersistence.getInstance().getUserAgent();
		if( userAgent.toLowerCase().indexOf("qnx") != -1 ){
			sliderSnippet.replace("qnx", "qnx-font qnx-margin-top");   
	  }else{
			sliderSnippet.replace("qnx", "");
		}

		return sliderSnippet.toString();
	}
	
	public String getExportData() {
		return new StringBuffer().append( getKey()).append(" : ").append( getValue()).toString();
	}	
}
