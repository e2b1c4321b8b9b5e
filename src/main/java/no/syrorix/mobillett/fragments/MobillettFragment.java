/*
 * Base fragment holding two fields for its subclasses: the application object, cast from the
 * activity's application context in onCreate, and an API that subclasses assign themselves, as
 * both underscore fragments do in init_.
 */
package no.syrorix.mobillett.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import no.syrorix.mobillett.api.API;
import no.syrorix.mobillett.utility.MobillettApplication;

public abstract class MobillettFragment
        extends Fragment
{
	//--------------------------------------------------------------------------------------- Fields
	
	protected MobillettApplication app;
	
	/**
	 * Never assigned here; the subclasses above set it in init_ before this onCreate runs.
	 */
	protected API api;
	
	//------------------------------------------------------------------------------------ Lifecycle
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the fragment to be attached, because getActivity() is used directly; the cast
		// throws ClassCastException if the application is not a MobillettApplication.
		app = (MobillettApplication) getActivity().getApplicationContext();
	}
}
