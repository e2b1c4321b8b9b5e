/*
 * Shows information pages, contact links and the app version, and opens a dialog listing
 * third-party licenses. afterViews runs once the view fields are bound; it configures both lists
 * and their click handlers and shows the progress overlay. onResume starts a background load only
 * while the page list is empty. That load fetches the contact links and the page sections. The
 * links travel through a field because the task result carries only the sections. Load callbacks
 * touch the views only while the fragment is added. onLicensesButtonClick builds a fixed list of
 * notices, and getRawString reads a raw resource into a string.
 */
package no.syrorix.mobillett.fragments;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.psdev.licensesdialog.LicensesDialog;
import de.psdev.licensesdialog.licenses.ApacheSoftwareLicense20;
import de.psdev.licensesdialog.licenses.License;
import de.psdev.licensesdialog.model.Notice;
import de.psdev.licensesdialog.model.Notices;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import no.syrorix.android.architectureutils.view.ProgressOverlayView;
import no.syrorix.android.restserviceutils.UserAgentFormatter;
import no.syrorix.android.restserviceutils.resource.ResourceCollection;
import no.syrorix.android.restserviceutils.task.BackgroundLoader;
import no.syrorix.android.restserviceutils.task.SimpleBackgroundTask;
import no.syrorix.mobillett.activity.InformationWebViewActivity_;
import no.syrorix.mobillett.adapter.ContactLinkAdapter;
import no.syrorix.mobillett.adapter.SingleLineItemAdapter;
import no.syrorix.mobillett.model.ContactLink;
import no.syrorix.mobillett.model.Infopage;
import no.syrorix.mobillett.model.InfopageSection;

import org.apache.commons.io.IOUtils;

/**
 * The {@code Fragment} that shows the information pages, contact links and app version.
 *
 */
public class InfoAndPricesFragment
        extends MobillettFragment
{
	
	/**
	 * The adapter for the information pages.
	 */
	protected SingleLineItemAdapter<Infopage> singleLineItemAdapter;
	
	/**
	 * The list that shows the information pages.
	 */
	protected RecyclerView listView;
	
	/**
	 * Holds the version text from UserAgentFormatter.getVersion, set once in afterViews.
	 */
	protected TextView versionView;
	
	/**
	 * Made visible in afterViews, shown when a load starts and hidden when it ends.
	 */
	protected ProgressOverlayView progressOverlay;
	
	/**
	 * Laid out as a single-row grid with one column per contact link, once the links are loaded.
	 */
	protected RecyclerView contactLinkListView;
	
	protected ContactLinkAdapter contactLinkAdapter;
	
	//--------------------------------------------------------------------------------------- Fields
	
	private ResourceCollection<ContactLink> contactLinkResourceCollection;
	
	//------------------------------------------------------------------------------------ Lifecycle
	
	protected void afterViews() {
		// Shown at once, so the screen stays covered until the first load reaches onLoadEnd.
		progressOverlay.setVisibility(View.VISIBLE);
		listView.setAdapter(singleLineItemAdapter);
		listView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
		listView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
		// The list does not take part in nested scrolling with an enclosing scrolling parent.
		listView.setNestedScrollingEnabled(false);
		// Opens the web view activity with the tapped page's name as title and its HTML as
		// content.
		singleLineItemAdapter.setOnItemClickListener((position, view, infopage) -> {
			InformationWebViewActivity_.intent(InfoAndPricesFragment.this)
					.title(infopage.getName())
					.content(infopage.getHtml())
					.start();
		});
		versionView.setText(UserAgentFormatter.getVersion(getContext()));
		// A link whose getIntent returns null makes the tap do nothing instead of starting an
		// activity.
		contactLinkAdapter.setOnItemClickListener((position, view, contactLink) -> {
			Intent intent = contactLink.getIntent(getContext());
			if(intent != null) {
				startActivity(intent);
			}
		});
		// No layout manager is set here; onLoadSuccess sets it once the number of links is known.
		contactLinkListView.setAdapter(contactLinkAdapter);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// A non-empty list skips the reload, so returning to the fragment does not fetch again. A
		// load that left the list empty is retried on the next resume, and the contact links
		// reload only under the same condition.
		if(singleLineItemAdapter.getItemCount() == 0) {
			new BackgroundLoader<>(getContext(), new SimpleBackgroundTask<List<InfopageSection>>() {
				@Override
				public void onLoadStart() {
					// Each callback skips the view work unless the fragment is still added to its
					// activity.
					if(isAdded()) {
						progressOverlay.show();
					}
				}
				
				@Override
				public List<InfopageSection> onLoadExecute() throws Exception {
					// Two requests run in turn from the API root. The contact links go into the
					// field because this task's result type holds only the page sections.
					contactLinkResourceCollection = api.getRoot().getContactLink()
							.httpGet(api.getRestTemplate());
					return api.getRoot().getInfopagesLink().httpGet(api.getRestTemplate()).getItems();
				}
				
				@Override
				public void onLoadSuccess(List<InfopageSection> result) {
					if(isAdded()) {
						// Clearing first keeps a repeated load from appending duplicate links.
						contactLinkAdapter.clear();
						contactLinkAdapter.addAll(contactLinkResourceCollection.getItems());
						// Span count equals the link count, for example 3 links give 3 columns in
						// one row. Math.max keeps it at least 1 for 0 links, since
						// GridLayoutManager rejects a span count below 1.
						int columns = contactLinkAdapter.getItemCount();
						contactLinkListView.setLayoutManager(new GridLayoutManager(getContext(), Math.max(1, columns)));
						singleLineItemAdapter.clear();
						// Flattens the sections into one list of pages in section order; the
						// section grouping is not shown.
						for(InfopageSection infopageSection : result) {
							singleLineItemAdapter.addAll(infopageSection.getPages());
						}
					}
				}
				
				@Override
				public void onLoadEnd(Context context) {
					if(isAdded()) {
						// Runs after both success and failure, so the overlay is hidden either
						// way.
						progressOverlay.hide();
					}
				}
			}).start();
		}
		
	}
	
	protected void onLicensesButtonClick() {
		Notices notices = new Notices();
		notices.addNotice(new Notice("AndroidAnnotations", "https://github.com/androidannotations/androidannotations", "Copyright 2012-2016 eBusiness Information \nCopyright 2016-2017 the AndroidAnnotations project", new ApacheSoftwareLicense20()));
		notices.addNotice(new Notice("Picasso", "https://github.com/square/picasso", "Copyright 2013 Square, Inc.\n", new ApacheSoftwareLicense20()));
		notices.addNotice(new Notice("AndroidRestServiceUtils", "https://github.com/wtw-software/AndroidRestServiceUtils", "Copyright 2014 WTW AS\n", new ApacheSoftwareLicense20()));
		notices.addNotice(new Notice("AndroidArchitectureUtils", "https://github.com/wtw-software/AndroidArchitectureUtils", "Copyright 2018 WTW AS\n", new ApacheSoftwareLicense20()));
		notices.addNotice(new Notice("DijkstraLib", "https://github.com/wtw-software/DijkstraLib", "Copyright 2014 WTW AS\n", new ApacheSoftwareLicense20()));
		notices.addNotice(new Notice("Dexter", "https://github.com/Karumi/Dexter", "Copyright 2015 Karumi", new ApacheSoftwareLicense20()));
		notices.addNotice(new Notice("Material Tap Target Prompt", "https://github.com/sjwall/MaterialTapTargetPrompt", "Copyright (C) 2016 Samuel Wall", new ApacheSoftwareLicense20()));
		notices.addNotice(new Notice("CircleImageView", "https://github.com/hdodenhof/CircleImageView", "Copyright 2014 - 2017 Henning Dodenhof", new ApacheSoftwareLicense20()));
		notices.addNotice(new Notice("libphonenumber", "https://github.com/googlei18n/libphonenumber", "", new ApacheSoftwareLicense20()));
		notices.addNotice(new Notice("AndroidX/Jetpack", "https://developer.android.com/jetpack/androidx", "Copyright (C) 2011 The Android Open Source Project", new ApacheSoftwareLicense20()));
		// Uses an inline License whose name, version and URL are null and whose summary and full
		// texts are empty.
		notices.addNotice(new Notice("Google Play Services", "https://developers.google.com/android/guides/overview", "Copyright Google Inc.", new License() {
			@Override
			public String getName() {
				return null;
			}
			
			@Override
			public String readSummaryTextFromResources(Context context) {
				return "";
			}
			
			@Override
			public String readFullTextFromResources(Context context) {
				return "";
			}
			
			@Override
			public String getVersion() {
				return null;
			}
			
			@Override
			public String getUrl() {
				return null;
			}
		}));
		notices.addNotice(new Notice("Google Maps Android API utility library", "https://github.com/googlemaps/android-maps-utils", "Copyright 2013 Google Inc.", new ApacheSoftwareLicense20()));
		notices.addNotice(new Notice("RecyclerView-FlexibleDivider", "https://github.com/yqritc/RecyclerView-FlexibleDivider", "Copyright 2016 yqritc\n", new ApacheSoftwareLicense20()));
		notices.addNotice(new Notice("FragmentBack", "https://github.com/skoumalcz/fragment-back", "Copyright 2015 SKOUMAL, s.r.o.\n", new ApacheSoftwareLicense20()));
		notices.addNotice(new Notice("Lightweight-Stream-API", "https://github.com/aNNiMON/Lightweight-Stream-API", "Victor Melnik/aNNiMON\n", new ApacheSoftwareLicense20()));
		notices.addNotice(new Notice("Tempo", "https://github.com/AllanHasegawa/Tempo", "Allan Yoshio Hasegawa", new ApacheSoftwareLicense20()));
		notices.addNotice(new Notice("RxKotlin", "https://github.com/ReactiveX/RxKotlin", "RxKotlin", new ApacheSoftwareLicense20()));

		// setIncludeOwnLicense(true) adds the dialog library's own notice to the list.
		new LicensesDialog.Builder(getContext())
				.setNotices(notices)
				.setIncludeOwnLicense(true)
				.build()
				.show();
	}
	
	/**
	 * Reads the whole raw resource. It returns the empty string if reading throws IOException, and
	 * closes the stream in either case.
	 */
	private String getRawString(int id) {
		InputStream inputStream = getResources().openRawResource(id);
		String string = "";
		try {
			string = IOUtils.toString(inputStream);
		} catch (IOException ignored) {
		}
		IOUtils.closeQuietly(inputStream);
		return string;
	}
}
