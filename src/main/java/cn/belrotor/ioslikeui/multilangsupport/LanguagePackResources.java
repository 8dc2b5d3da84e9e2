package cn.belrotor.ioslikeui.multilangsupport;

import android.content.res.Resources;

/**
 * The app's resources, with the texts that the language package holds under the same name taken
 * from it.
 */
public class LanguagePackResources extends Resources {
	private final Resources packRes;
	private final String packageName;

	public LanguagePackResources(Resources defaultRes, Resources packRes, String packageName) {
		super(defaultRes.getAssets(), defaultRes.getDisplayMetrics(), defaultRes.getConfiguration());
		this.packRes = packRes;
		this.packageName = packageName;
	}

	/**
	 * The id of the same resource in the language package, or 0.
	 */
	private int packId(int id) {
		return packRes.getIdentifier(getResourceEntryName(id), getResourceTypeName(id), packageName);
	}

	@Override
	public CharSequence getText(int id) throws NotFoundException {
		int packResId = packId(id);
		return packResId != 0 ? packRes.getText(packResId) : super.getText(id);
	}

	@Override
	public CharSequence[] getTextArray(int id) throws NotFoundException {
		int packResId = packId(id);
		return packResId != 0 ? packRes.getTextArray(packResId) : super.getTextArray(id);
	}

	@Override
	public String[] getStringArray(int id) throws NotFoundException {
		int packResId = packId(id);
		return packResId != 0 ? packRes.getStringArray(packResId) : super.getStringArray(id);
	}
}
