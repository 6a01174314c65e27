/*
 * Serves a view by choosing among weighted sub-providers at random and falling back to the others
 * when the chosen one returns nothing. configure builds the sub-providers from the parallel "pw"
 * and "pconf" arrays. getNewView works on a copy of that list, so each sub-provider is tried at
 * most once per call. Before a sub-provider that needs an IP runs while none is known, the first
 * SCMProvider in the list is asked to fetch one, throttled through lastIPTry.
 */
package vw;

import android.content.Context;

import cmn.AppProperties;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiProvider extends ViewProvider {

	public static final String PROVIDER_WEIGHT = "pw";
	public static final String PROVIDER_CONFIG = "pconf";
	
	private List<ProviderSettings> subProviders = new ArrayList<ProviderSettings>();
	public long lastIPTry = 0;
	
	protected MultiProvider(Context ctx){
		super(ctx);
	}
	
	@Override
	protected void configure(JSONObject data) throws JSONException{
		// Weights and configs are matched by index; the loop runs over pw, so pconf needs at least
		// as many entries or getJSONObject throws a JSONException.
		JSONArray providerWeights = data.getJSONArray(PROVIDER_WEIGHT);
		JSONArray providerConfig = data.getJSONArray(PROVIDER_CONFIG);
		for (int i = 0; i < providerWeights.length(); i++){
			ProviderSettings settings = new ProviderSettings();
			settings.provider = ViewProvider.getFromJSON(context,providerConfig.getJSONObject(i));
			settings.weight = providerWeights.getDouble(i); 
			subProviders.add(settings);
		}		
		super.configure(data);
	}

	public boolean needsIP(){
		return false;
	}

	@Override
	public SCMView.ViewResult getNewView(AppProperties props) {
		// Working copy: a provider that returns null is removed only for this call, leaving
		// subProviders untouched.
		List<ProviderSettings> providers = new ArrayList<ProviderSettings>(subProviders);
		while(providers.size() > 0){
			double totalWeight = 0;
			for (ProviderSettings s : providers){
				totalWeight += s.weight;
			}
			// Subtracts normalized weights until the roll drops below zero: with weights 1 and 3
			// and roll 0.5, index 0 leaves 0.25 and index 1 drives it negative, so index 1 is
			// chosen.
			double roll = Math.random();
			int loc = 0;
			while(loc < providers.size()){
				roll = roll - (providers.get(loc).weight / totalWeight);
				if (roll < 0){
					break;
				}
				loc++;
			}
			// Rounding can leave the roll non-negative after every subtraction, so the last
			// provider is taken then.
			if (loc >= providers.size()){
				loc = providers.size() - 1;
			}
			// 1000 * 60 * 6 ms is six minutes between IP fetch attempts.
			if (providers.get(loc).provider.needsIP() && getIp() == null
					&& lastIPTry < System.currentTimeMillis() - 1000 * 60 * 6) {
				// let the first SCMProvider fetch the ip before the chosen provider needs it
				for (int i = 0; i < providers.size(); i++){
					if (providers.get(i).provider instanceof SCMProvider){
						((SCMProvider)providers.get(i).provider).getIP(props);
						lastIPTry = System.currentTimeMillis();
						// the ip will now be set if we can get it
						break;
					}
				}
			}
			SCMView.ViewResult result = providers.get(loc).provider.getNewView(props);
			// An SCMProvider request sets the IP itself, so any call to one counts as an attempt.
			if (providers.get(loc).provider instanceof SCMProvider){
				lastIPTry = System.currentTimeMillis();
			}
			if (result != null){
				return result;
			}else{
				providers.remove(loc);
			}
		}
		return null;
	}

	@Override
	public void setPreferredColors(int foreground, int background) {
		for (ProviderSettings s : subProviders){
			s.provider.setPreferredColors(foreground, background);
		}
	}	
	
	public static class ProviderSettings{
		ViewProvider provider;
		double weight;
	}
}
