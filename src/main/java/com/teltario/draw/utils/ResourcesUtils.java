/*
 * Loads layouts from a separate installed resource package and inflates them into views for the
 * calling app. getResources caches that package's Resources in a static field, and the inflate
 * methods inflate layouts through a LayoutInflater from a package context that is created only
 * after a signature check. inflateDrawPickLayout builds on this and swaps a placeholder in the
 * inflated layout for a picker view created in the caller's context. Exceptions are printed and
 * usually give a null result.
 */
package com.teltario.draw.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.teltario.draw.drawtoolspicker.ColorPickerViewCustom;
import com.teltario.drawres.R;

public class ResourcesUtils {

	final static String AsusDrawRes_PackageName = "com.teltario.drawres";

	/**
	 * Stays null while the package cannot be found, so each later call tries the lookup again.
	 */
	private static Resources sResourcesForAsusDrawRes = null;

	public static Resources getResources(Context context) {

		// Only the first successful lookup is stored, and later calls reuse it whatever Context
		// they pass.
		if (sResourcesForAsusDrawRes == null) {

			try {
				sResourcesForAsusDrawRes = context.getPackageManager()
						.getResourcesForApplication(AsusDrawRes_PackageName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		return sResourcesForAsusDrawRes;

	}

	public static View inflate(Context context, int resourceId, ViewGroup root) {

		View view = null;

		try {
			// A missing package or a signature mismatch throws here or in the next step, and the
			// catch then returns null.
			Resources resources = ResourcesUtils.getResources(context);

			Context asusDrawResContext = createAsusDrawResContext(context);

			XmlResourceParser xmlResourceParser = resources
					.getLayout(resourceId);

			LayoutInflater inflater = getLayoutInflater(asusDrawResContext);

			view = inflater.inflate(xmlResourceParser, root);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	public static View inflate(Context context,
			XmlResourceParser xmlResourceParser, ViewGroup root) {

		View view = null;

		try {
			Context asusDrawResContext = createAsusDrawResContext(context);

			LayoutInflater inflater = getLayoutInflater(asusDrawResContext);

			view = inflater.inflate(xmlResourceParser, root);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	private static Context createAsusDrawResContext(Context context)
			throws PackageManager.NameNotFoundException {
		PackageManager pm = context.getPackageManager();
		// Both packages must share a signing certificate, because the context built below also
		// loads that package's code.
		if (pm.checkSignatures(context.getPackageName(),
				AsusDrawRes_PackageName) != PackageManager.SIGNATURE_MATCH) {
			throw new SecurityException(AsusDrawRes_PackageName
					+ " is not signed with the same certificate");
		}
		// CONTEXT_INCLUDE_CODE lets the inflater load custom view classes named in the package's
		// layouts.
		return context.createPackageContext(AsusDrawRes_PackageName,
				Context.CONTEXT_IGNORE_SECURITY
						| Context.CONTEXT_INCLUDE_CODE);
	}

	private static LayoutInflater getLayoutInflater(Context context) {

		return (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public static View inflateDrawPickLayout(Context context, int resid,
			ViewGroup root) {
		View retValue = null;

		try {
			Resources resources = ResourcesUtils.getResources(context);
			XmlResourceParser xmlResourceParser = resources.getLayout(resid);
			
			retValue = ResourcesUtils.inflate(context, xmlResourceParser, root);
			
			// If retValue is null or the parent is not a LinearLayout, the exception is caught,
			// and whatever retValue holds is returned.
			LinearLayout parent = (LinearLayout) retValue
					.findViewById(R.id.color_picker_view_parent);

			if (parent == null)
				return null;

			View replaceView = parent.findViewById(R.id.color_picker_view);

			if (replaceView == null)
				return null;

			// Swap the placeholder view for a ColorPickerViewCustom built in this app's context
			parent.removeAllViews();

			// The null attribute set means no XML attributes reach the new view.
			ColorPickerViewCustom pickerView = new ColorPickerViewCustom(
					context, null);

			pickerView.setId(R.id.color_picker_view);
			// Copying the placeholder's LayoutParams keeps its size and position rules in the
			// parent.
			pickerView.setLayoutParams(replaceView.getLayoutParams());
			parent.addView(pickerView);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return retValue;
	}
}
