// Stand-in for the Adobe AIR runtime's Java API (not served by any registry): only what the extensions call.
package com.adobe.fre;

public interface FREFunction {
	FREObject call(FREContext context, FREObject[] args);
}
