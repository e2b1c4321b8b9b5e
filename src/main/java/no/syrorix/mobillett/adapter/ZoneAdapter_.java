/*
 * Supplies ZoneAdapter with a context. Each getInstance_ call builds a new adapter, and init_
 * copies the given context into the inherited context field.
 */
package no.syrorix.mobillett.adapter;

import android.content.Context;

public final class ZoneAdapter_ extends ZoneAdapter {
	private Context context_;
	private Object rootFragment_;

	private ZoneAdapter_(Context context) {
		context_ = context;
		init_();
	}

	private ZoneAdapter_(Context context, Object rootFragment) {
		context_ = context;
		rootFragment_ = rootFragment;
		init_();
	}

	public static ZoneAdapter_ getInstance_(Context context) {
		return new ZoneAdapter_(context);
	}

	public static ZoneAdapter_ getInstance_(Context context, Object rootFragment) {
		return new ZoneAdapter_(context, rootFragment);
	}

	private void init_() {
		context = context_;
	}

	/**
	 * Swaps in another context through the same init_ path.
	 */
	public void rebind(Context context) {
		context_ = context;
		init_();
	}
}
