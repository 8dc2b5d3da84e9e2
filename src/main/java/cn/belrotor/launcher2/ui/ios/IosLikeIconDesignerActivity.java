/*
 * Lets the user restyle one launcher item's icon. The screen shows the original icon next to a
 * live preview, with rows for background, source icon, scaling rule, rounded corners, 3D
 * enhancement, crystal mask and apply scope. resultIntent holds the current choice for every
 * option as extras. It is also handed to the background, scaling-rule and apply-rule pickers,
 * their results are merged back into it, and renderIcon reads it to redraw the preview.
 * finishWithResult copies those values into an IconState, turns the chosen ApplyMode into a
 * TraversalType, and returns the launching intent with RESULT_OK. initViews must run first,
 * because it fills the fields that every later method reads.
 */
package cn.belrotor.launcher2.ui.ios;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belrotor.iconloader.ThemeManager;
import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IItemBase;
import cn.belrotor.ioslikeui.IosLikeDialogBuilder;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.IosLikeToggleButton;
import cn.belrotor.ioslikeui.OnToggleChangedListener;
import cn.belrotor.ioslikeui.SettingsItem;
import cn.belrotor.ioslikeui.SettingsArrayParser;
import cn.belrotor.launcher2.AtomItemInfo;
import cn.belrotor.launcher2.BindCallback;
import cn.belrotor.launcher2.IconState;
import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.launcher2.LauncherConfig;
import cn.belrotor.launcher2.TraversalType;
import cn.belrotor.launcher2.cache.ItemCache;
import cn.belrotor.lib.BitmapHelper;
import cn.belrotor.lib.IconRenderer;
import cn.belrotor.lib.IconRule;

import java.util.ArrayList;
import java.util.List;

import mobi.ralvoto.launcher7pro.R;

/**
 * 图标设计界面
 */
public class IosLikeIconDesignerActivity extends AbsSettingsActivity implements
        OnItemClickListener, OnToggleChangedListener {

    /**
     * The item being edited, read from the "icon_shortcut_info" extra and sent back in the result.
     */
    private AtomItemInfo shortcutInfo;
    /**
     * Rows of the design list, kept so the result handlers can find the "Background" and
     * "Scaling_rule" rows by key and refresh what they show.
     */
    private List designItems;
    /**
     * Rows of the apply-rule list; the summary of the "apply_rules" row shows the current scope
     * label.
     */
    private List applyRuleItems;
    /**
     * Unstyled bitmap that renderIcon draws from. handleIconResult replaces it with a newly picked
     * icon; it falls back to defaultBitmap when the item yields no icon.
     */
    private Bitmap sourceBitmap;
	/**
	 * Bitmap taken from iconHolder. It is shown under both labels until the first render.
	 */
	private Bitmap defaultBitmap;
	/**
	 * Cache entry retained in initTitleView and released in onDestroy; these two retainBitmap
	 * calls must stay paired.
	 */
	private BindCallback iconHolder;
    /**
     * Holds every current choice under string keys. It is also the intent passed to three of the
     * pickers, so they open with the current values; setClass retargets it before each launch.
     */
    Intent resultIntent = new Intent();
    private TextView originView;
    private TextView newView;
    /**
     * Latest preview from renderIcon; it is recycled before each new render and in onDestroy.
     */
    Bitmap renderedIcon;
    /**
     * Overwritten in initViews with the stored mode once the "apply_rules" row is found.
     */
    ApplyMode applyRule = ApplyMode.APPLY_INVALIDATE;
    private ThemeManager themeManager;
    /**
     * Indexed by the background number held in IconState.position and "background_key", so that
     * number must be below the list size.
     */
    ArrayList backgroundPaths	= new ArrayList();	// 图标背景的路径列表
    ArrayList iconPaths			= new ArrayList();
    private LayoutInflater inflater;
    private IconState itemSettings;

    Intent hostIntent;
    private LauncherApplication app;
    private Bundle extras;
    /**
     * Indexed by the scaling rule value, so only values 0 to 4 are valid; the default 0x03 picks
     * icon_design_scaling_rule_4.
     */
    private int[] scalingRuleNames = { R.string.icon_design_scaling_rule_1,
            R.string.icon_design_scaling_rule_2, R.string.icon_design_scaling_rule_3, R.string.icon_design_scaling_rule_4, R.string.icon_design_scaling_rule_5 };
    private Resources resources;
    private int iconWidth, iconHeight;
    /**
     * Preview size is 1.5 times the icon size in integer math; for example, a 48 px icon is drawn
     * at 72 px.
     */
    private int drawWidth, drawHeight;
    private Rect iconBounds;

    /**
     * Builds the screen from the launching intent. resources, backgroundPaths and themeManager are
     * set before applySettingsValues, because it reads all three to fill row values.
     */
    @Override
    protected void initViews() {

        app = (LauncherApplication) this.getApplication();

        hostIntent = this.getIntent();
        extras = hostIntent.getExtras();
        extras.putBoolean("icon_designer_restore_default_key", false);

        shortcutInfo = (AtomItemInfo) extras.getParcelable("icon_shortcut_info");
        // May be null; applySettingsValues then falls back to built-in defaults.
        itemSettings = shortcutInfo.getIconState();


		// 标准尺寸
        LauncherConfig config = LauncherConfig.getInstance(this);
        iconWidth = config.iconWidthPx;
        iconHeight = config.iconHeightPx;
        iconBounds = new Rect(0, 0, iconWidth, iconHeight);

        drawWidth = iconWidth * 3 / 2;
        drawHeight = iconHeight * 3 / 2;

        themeManager = ThemeManager.getInstance(this);
        // Must run before applySettingsValues, which indexes backgroundPaths.
        themeManager.loadBackgroundPaths(backgroundPaths);
        themeManager.loadIconPaths(iconPaths);

        resources = getResources();
        setTitle(resources.getString(R.string.icon_design));
        setRightButton(true, resources.getString(R.string.icon_design_done), new IconDesignerDoneListener(this));

        inflater = getLayoutInflater();

        // Turns the string-array resources below into row items.
        SettingsArrayParser parser = SettingsArrayParser.getInstance(this,
                R.array.settings_begin, R.array.settings_end);

        IosLikeListContainer designListContainer = new IosLikeListContainer(this);
        // Toggle rows report to onToggleChanged; row clicks are wired to onItemClick below.
        designListContainer.setOnCheckedChangeListener(this);
        designItems = parser.parseItems(R.array.icon_design);
        // Fills each row's summary, drawable or toggle from the stored state and seeds
        // resultIntent with the same values. This gives renderIcon and finishWithResult a value
        // for each seeded key before the user changes anything.
        applySettingsValues(designItems, itemSettings);
        designListContainer.setItems(designItems);
        addView(designListContainer);

        designListContainer.getListView().setOnItemClickListener(this);

		// 应用规则
        IosLikeListContainer applyRulesListContainer = new IosLikeListContainer(this);
        applyRulesListContainer
                .setDescription(this.getString(R.string.icon_design_apply_rules_foot_tip));
        applyRuleItems = parser
                .parseItems(R.array.icon_design_apply_rules);
        for (int i = 0; i < applyRuleItems.size(); i++) {
            SettingsItem settingItem = (SettingsItem) applyRuleItems.get(i);
            String name = settingItem.getKey();
            if (name.equals("apply_rules")) {

                String storagePath = "home_settings";
                SharedPreferences preferences = getSharedPreferences(
                        storagePath, MODE_PRIVATE);
                // Reads the scope saved by IosLikeIconDesignerApplyRulesActivity; when nothing is
                // saved, APPLY_CURRENT's ordinal is used.
                int applyModeValue = preferences.getInt(
                        "icon_design_apply_rules", ApplyMode.APPLY_CURRENT.ordinal());
                ApplyMode applyMode = ApplyMode.APPLY_CURRENT;

                String value = this.getString(R.string.icon_design_apply_rules_1);

                // Maps the stored ordinal to its mode and label; for example, a value equal to
                // APPLY_ALL's ordinal gives icon_design_apply_rules_2. A value matching no branch
                // keeps APPLY_CURRENT and label 1.
                if(ApplyMode.APPLY_CURRENT.ordinal() == applyModeValue) {
                    applyMode = ApplyMode.APPLY_CURRENT;
                    value = this.getString(R.string.icon_design_apply_rules_1);
                } else if(ApplyMode.APPLY_ALL.ordinal() == applyModeValue) {
                    applyMode = ApplyMode.APPLY_ALL;
                    value = this.getString(R.string.icon_design_apply_rules_2);
                } else if(ApplyMode.APPLY_ALL_APP.ordinal() == applyModeValue) {
                    applyMode = ApplyMode.APPLY_ALL_APP;
                    value = this.getString(R.string.icon_design_apply_rules_3);
                } else if(ApplyMode.APPLY_ALL_SHORTCUT.ordinal() == applyModeValue) {
                    applyMode = ApplyMode.APPLY_ALL_SHORTCUT;
                    value = this.getString(R.string.icon_design_apply_rules_4);
                } else if(ApplyMode.APPLY_CURRENT_PAGE.ordinal() == applyModeValue) {
                    applyMode = ApplyMode.APPLY_CURRENT_PAGE;
                    value = this.getString(R.string.icon_design_apply_rules_5);
                } else if(ApplyMode.APPLY_ALL_SYSTEM_APP.ordinal() == applyModeValue) {
                    applyMode = ApplyMode.APPLY_ALL_SYSTEM_APP;
                    value = this.getString(R.string.icon_design_apply_rules_6);
                } else if(ApplyMode.APPLY_NON_SYSTEM_APP.ordinal() == applyModeValue) {
                    applyMode = ApplyMode.APPLY_NON_SYSTEM_APP;
                    value = this.getString(R.string.icon_design_apply_rules_7);
                }

                // The apply-rule picker calls ordinal() on this mode, and the restore dialog
                // prints this label, so both rely on these extras being seeded here.
                resultIntent.putExtra("apply_rules_key", value);
                resultIntent.putExtra("apply_rules_value_key", applyMode);

                settingItem.setSummary(value);

                applyRule = applyMode;
            }
        }
        applyRulesListContainer.setItems(applyRuleItems);
        addView(applyRulesListContainer);

        applyRulesListContainer.getListView().setOnItemClickListener(this);

		// 创建底部恢复默认按钮
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // 10 dp margins on the left, right and bottom of the restore button.
        final int deltaMargin = cn.belrotor.ioslikeui.util.DensityUtil
                .dipToPx(this, 10F);
        layoutParams.setMargins(deltaMargin, 0, deltaMargin, deltaMargin);
        LinearLayout inflaterContainer = (LinearLayout) inflater.inflate(
                R.layout.iphone_button, null);
        Button restoreButton = (Button) inflaterContainer.findViewById(
                R.id.ios_ui_restore_btn);
        restoreButton.setOnClickListener(new IconDesignerRestoreButtonListener(this));
        this.addFooterView(inflaterContainer, layoutParams);

        // Runs last because it needs inflater and the design container created above.
        initTitleView(designListContainer, shortcutInfo);

    }

    /**
     * Builds the list header, two labeled icons: the item's current icon and the preview that
     * renderIcon later replaces.
     */
    private void initTitleView(IosLikeListContainer container,
            AtomItemInfo shortcutInfo) {
        View viewTitle = inflater.inflate(
                R.layout.list_container_title_icon_design, null);
        originView = (TextView) viewTitle.findViewById(R.id.icon_designer_origin);
        newView = (TextView) viewTitle.findViewById(R.id.icon_designer_new);

        originView.setText(shortcutInfo.getTitle());
        newView.setText(shortcutInfo.getTitle());

		// 图标
		ItemCache itemCache = ItemCache.getInstance(app);
		// If the cache holds a different object with the same id, its icon and drawable are used
		// instead of those of the copy passed in the intent.
		final AtomItemInfo masterItem = itemCache
				.findAtomById(shortcutInfo.getId());
		if (masterItem != null && masterItem != shortcutInfo) {
			sourceBitmap = masterItem.loadIcon(app, itemCache);
			iconHolder = itemCache.getItemDrawable(masterItem);
		} else {
			sourceBitmap = shortcutInfo.loadIcon(app, itemCache);
			iconHolder = itemCache.getItemDrawable(shortcutInfo);
        }
		// Paired with the release call in onDestroy.
		ItemCache.retainBitmap(iconHolder, true);
		if (iconHolder != null) {
			defaultBitmap = iconHolder.getBitmap();
		}
        // If loading gave no icon, the preview is rendered from the cached bitmap instead.
        if (sourceBitmap == null) {
            sourceBitmap = defaultBitmap;
        }

        // toDrawable can return null here, in which case both labels show text only.
        BitmapDrawable defaultDrawable = BitmapHelper.toDrawable(defaultBitmap);
		if (defaultDrawable != null) {
			// setCompoundDrawables draws using the drawable's own bounds, so they are set first;
			// both views share this one drawable until the first render.
			defaultDrawable.setBounds(0, 0, drawWidth, drawHeight);
            originView.setCompoundDrawables(null, defaultDrawable, null, null);
			newView.setCompoundDrawables(null, defaultDrawable, null, null);
        }
        container.setTitleContent(viewTitle);

    }


    /**
     * Applies stored settings values to settings items.
     */
    private void applySettingsValues(List settingItems,
            IconState settings) {
        // Defaults when no IconState exists: scaling rule 3, background 0, all toggles off.
        boolean crystalMask = false;
        boolean enhancement3D = false;
        boolean roundedCorner = false;
        int background = 0;
        int scalingRule = 0x03;

        if (null != settings) {
            scalingRule = settings.type;
            background = settings.position;
            roundedCorner = settings.roundedCorners;
            enhancement3D = settings.shadow;
            crystalMask = settings.showLabel;
        }

        // Rows are matched by key; rows with any other key, such as "Original_icon_name", are left
        // as they are.
        for (IItemBase settingItem : (List<IItemBase>) settingItems) {
            String name = settingItem.getKey();

            if (name.equals("Scaling_rule")) {
                // For example, type 3 shows the text of scalingRuleNames[3]; both the label and
                // the number go into resultIntent.
                String value = resources.getString(scalingRuleNames[scalingRule]);
                settingItem.setSummary(value);

                resultIntent.putExtra("scaling_rule_key", value);
                resultIntent.putExtra("scaling_rule_value_key", scalingRule);
            } else if (name.equals("Background")) {
                // The background bitmap at that index becomes the row's value drawable; only the
                // index is stored in the result.
                String path = (String) backgroundPaths.get(background);
                Bitmap icon = themeManager.loadBackground(path);
				BitmapDrawable valueDrawable = BitmapHelper.toDrawable(icon);
                settingItem.setValueDrawables(valueDrawable, null, null, null);

                resultIntent.putExtra("background_key", background);
            } else if (name.equals("Rounded_corners")) {
                settingItem.setChecked(roundedCorner);

                resultIntent.putExtra("rounded_corners_key", roundedCorner);
            } else if (name.equals("3d_enhancement")) {
                settingItem.setChecked(enhancement3D);

                resultIntent.putExtra("3d_enhancement_key", enhancement3D);
            } else if (name.equals("Crystal_mask")) {
                settingItem.setChecked(crystalMask);

                resultIntent.putExtra("crystal_mask_key", crystalMask);
            }
        }
    }

    /**
     * Rebuilds the preview from resultIntent. Missing keys fall back to background 0, scaling rule
     * 3 and the toggle values in itemSettings.
     */
    private void renderIcon() {
        int background = resultIntent.getIntExtra("background_key", 0);
        int scalingRuleValue = resultIntent.getIntExtra(
                "scaling_rule_value_key", 0x03);
        boolean roundedCornerValue = resultIntent.getBooleanExtra(
                "rounded_corners_key", itemSettings.roundedCorners);
        boolean crystalMaskValue = resultIntent.getBooleanExtra(
                "crystal_mask_key", itemSettings.showLabel);
        boolean enhancement3DValue = resultIntent.getBooleanExtra(
                "3d_enhancement_key", itemSettings.shadow);

        IconRule rule = new IconRule();
		rule.setBackground(background);
		rule.setScalingRule(scalingRuleValue, 255);
		rule.setRoundedCorners(roundedCornerValue);
		rule.setCrystalMask(crystalMaskValue);
		rule.set3dEnhancement(enhancement3DValue);

        // With no usable source bitmap, nothing is redrawn and the previous preview stays.
        if(sourceBitmap != null && !sourceBitmap.isRecycled()) {
            if(renderedIcon != null && !renderedIcon.isRecycled()) {
                // Only the earlier preview is recycled; sourceBitmap may be a cache bitmap and is
                // left alone.
                renderedIcon.recycle();
            }

            // 用新的规则描画图标
			renderedIcon = IconRenderer.getInstance().render(sourceBitmap, null, rule);
			BitmapDrawable newDrawable = BitmapHelper.toDrawable(renderedIcon);
			// Same bounds as the original icon, so the two appear at the same size.
			newDrawable.setBounds(0, 0, drawWidth, drawHeight);
			newView.setCompoundDrawables(null, newDrawable, null, null);
		}
    }

    /**
     * Writes the final choices into the item's IconState and returns the launching intent to the
     * caller.
     */
    final void finishWithResult() {
        // 图标设置
        IconState settings = (itemSettings != null) ? itemSettings : new IconState();

        settings.position = resultIntent.getIntExtra("background_key", 0);

        // 图标路径
        String path = null;
        // "request" is present only after handleIconResult accepted a new source icon. Codes 1, 6
        // and 2 are theme, application icon and gallery; they are passed to buildIconPath as types
        // 0, 1 and 2, matching loadIcon in handleIconResult.
        int request = resultIntent.getIntExtra("request", -1);
        if (request == 1) {
            String id = resultIntent.getStringExtra("current_theme_key");
            path = IconFactory.buildIconPath(id, 0);
        } else if (request == 6) {
            String name = resultIntent.getStringExtra("application_icon_key");
            path = IconFactory.buildIconPath(name, 1);
        } else if (request == 2) {
            String realPath = resultIntent.getStringExtra("original_icon_name_key");
            path = IconFactory.buildIconPath(realPath, 2);
        }
        // With no new source icon, the stored icon name is kept.
        if (path != null) {
            settings.iconName = path;
        }

        // These defaults apply only when the matching row never seeded the key in
        // applySettingsValues.
        settings.type = resultIntent.getIntExtra("scaling_rule_value_key", 0x03);
        settings.showLabel = resultIntent.getBooleanExtra("crystal_mask_key", false);
        settings.shadow = resultIntent.getBooleanExtra("3d_enhancement_key", false);
        settings.roundedCorners = resultIntent.getBooleanExtra("rounded_corners_key", false);

        // Null if no apply_rules row seeded it. The equals calls are made on the constants, so
        // null falls through to the last branch, as does APPLY_NON_SYSTEM_APP.
        ApplyMode applyMode = (ApplyMode) resultIntent.getSerializableExtra("apply_rules_value_key");
        TraversalType traversalType = TraversalType.TRAVERSAL_ASSIGNED_VIEW;
        // 重新根据应用规则的规则进行遍历
        if(ApplyMode.APPLY_CURRENT.equals(applyMode)) {
            traversalType = TraversalType.TRAVERSAL_ASSIGNED_VIEW;
        } else if(ApplyMode.APPLY_ALL.equals(applyMode)) {
            traversalType = TraversalType.TRAVERSAL_ALL;
        } else if(ApplyMode.APPLY_ALL_APP.equals(applyMode)) {
            traversalType = TraversalType.TRAVERSAL_ALL_APP;
        } else if(ApplyMode.APPLY_ALL_SHORTCUT.equals(applyMode)) {
            traversalType = TraversalType.TRAVERSAL_ALL_SHORTCUT;
        } else if(ApplyMode.APPLY_CURRENT_PAGE.equals(applyMode)) {
            traversalType = TraversalType.TRAVERSAL_ASSIGNED_PAGE;
        } else if(ApplyMode.APPLY_ALL_SYSTEM_APP.equals(applyMode)) {
            traversalType = TraversalType.TRAVERSAL_ALL_SYSTEM;
        } else {
            traversalType = TraversalType.TRAVERSAL_ALL_NON_SYSTEM;
        }

        // The reply is hostIntent, the launching intent, not resultIntent.
        hostIntent.putExtra("apply_rules_value_key", traversalType);
        hostIntent.putExtra("icon_shortcut_info", shortcutInfo);
        this.setResult(Activity.RESULT_OK, hostIntent);
        finish();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        IItemBase settingItem = (IItemBase) parent.getItemAtPosition(position);
        String name = settingItem.getKey();

        if ("Background".equals(name)) {
            // resultIntent itself is sent, so the picker opens showing the current background.
            resultIntent.setClass(this, IosLikeIconBackgroundActivity.class);
            startActivityForResult(resultIntent, 3);
        } else if ("Original_icon_name".equals(name)) {
            // The original-icon picker gets a fresh intent that carries only the item.
            Intent intent = new Intent(this, IosLikeIconOriginalIconActivity.class);
            intent.putExtra("icon_shortcut_info", shortcutInfo);

            startActivityForResult(intent, 4);
        } else if ("Scaling_rule".equals(name)) {
            resultIntent.setClass(this, IosLikeScalingRuleActivity.class);
            startActivityForResult(resultIntent, 5);
        } else if ("apply_rules".equals(name)) {
            resultIntent.setClass(this,
                    IosLikeIconDesignerApplyRulesActivity.class);
            startActivityForResult(resultIntent, 7);
        }
    }

    /**
     * data comes from IosLikeIconOriginalIconActivity, which adds "request" holding the code of
     * the source it used.
     */
    private void handleIconResult(int requestCode, int resultCode, Intent data) {
        // 获取图标数据
        Bitmap icon = null;

        int request = data.getIntExtra("request", -1);

        // A missing "request" reads as -1, and the result is ignored.
        if (request >= 0) {
            // Saved so that finishWithResult can build the matching icon path.
            resultIntent.putExtra("request", request);

            if (request == 1) {
                String id = data.getStringExtra("current_theme_key");
                resultIntent.putExtra("current_theme_key", id);

                icon = IconFactory.loadIcon(this, id, 0);
            } else if (request == 6) {
                String name = data.getStringExtra("application_icon_key");
                icon = IconFactory.loadIcon(this, name, 1);
                resultIntent.putExtra("application_icon_key", name);
            } else if (request == 2) {
				// Prepare icon path.
				String realPath = IconFactory.resolveRealPath(this, data.getData())
						.toString();
                icon = IconFactory.loadIcon(this, realPath, 2);

                resultIntent.putExtra("original_icon_name_key", realPath);
            }

            // If loading fails, the previous source and preview stay.
            if(icon != null) {
                sourceBitmap = icon;
                renderIcon();
            }
        }
    }

    /**
     * Stores the chosen background index, shows its bitmap on the Background row and redraws the
     * preview.
     */
    private void handleBackgroundResult(int requestCode, int resultCode,
            Intent data) {
        int background = data.getIntExtra("background_key", 0);
        resultIntent.putExtra("background_key", background);

        // 获取图标背景路径
        String path = (String) backgroundPaths.get(background);

        // 获取图标背景数据
        Bitmap icon = themeManager.loadBackground(path);

		BitmapDrawable valueDrawable = BitmapHelper.toDrawable(icon);

        // Stops at the first row with the key.
        for (int i = 0; i < designItems.size(); i++) {
            SettingsItem settingItem = (SettingsItem) designItems.get(i);
            String name = settingItem.getKey();
            if (name.equals("Background")) {
                settingItem.setValueDrawables(valueDrawable, null, null, null);
                break;
            }
        }

        renderIcon();
    }

    /**
     * Stores both the rule label for the row summary and its number for rendering, then redraws.
     */
    private void handleScalingResult(int requestCode, int resultCode, Intent data) {
        String value = data.getStringExtra("scaling_rule_key");
        int scalingRule = data.getIntExtra("scaling_rule_value_key", 0x03);

        resultIntent.putExtra("scaling_rule_key", value);
        resultIntent.putExtra("scaling_rule_value_key", scalingRule);

        for (int i = 0; i < designItems.size(); i++) {
            SettingsItem settingItem = (SettingsItem) designItems.get(i);
            String name = settingItem.getKey();
            if (name.equals("Scaling_rule")) {
                settingItem.setSummary(value);
                break;
            }
        }

        renderIcon();
    }

    /**
     * The scope has no effect on the preview, so nothing is redrawn; the picker saves the mode to
     * preferences itself.
     */
    private void handleApplyRulesResult(int requestCode, int resultCode, Intent data) {
        String value = data.getStringExtra("apply_rules_key");
        ApplyMode applyMode = (ApplyMode) data.getSerializableExtra(
                "apply_rules_value_key");

        resultIntent.putExtra("apply_rules_key", value);
        resultIntent.putExtra("apply_rules_value_key", applyMode);

        for (int i = 0; i < applyRuleItems.size(); i++) {
            SettingsItem settingItem = (SettingsItem) applyRuleItems.get(i);
            String name = settingItem.getKey();
            if (name.equals("apply_rules")) {
                settingItem.setSummary(value);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled pickers leave resultIntent unchanged; unknown request codes are ignored.
        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 7:
				handleApplyRulesResult(requestCode, resultCode, data);
                    break;
                case 3:
				handleBackgroundResult(requestCode, resultCode, data);
                    break;
                case 4:
				handleIconResult(requestCode, resultCode, data);
                    break;
                case 5:
				handleScalingResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    @Override
    public void onToggleChanged(IosLikeToggleButton buttonView,
            boolean isChecked) {
        String key = null;
        // Each toggle carries its row item as a tag, and the row key chooses which resultIntent
        // key to update.
        IItemBase settingItem = (IItemBase) buttonView.getTag();
        if(settingItem != null) {
            String name = settingItem.getKey();
            if (name.equals("Rounded_corners")) {
                key = "rounded_corners_key";
            } else if (name.equals("3d_enhancement")) {
                key = "3d_enhancement_key";
            } else if (name.equals("Crystal_mask")) {
                key = "crystal_mask_key";
            }

            // Toggles with other keys are ignored; a known toggle is stored and the preview
            // redrawn.
            if (key != null) {
                resultIntent.putExtra(key, isChecked);

			renderIcon();
        }
    }
    }

    /**
     * Shows a dialog for restoring default settings or not.
     */
    final void showRestoreDefaultsDialog() {
        // Asks for confirmation before restoring defaults, naming the current scope label in the
        // message; IconDesignerRestoreListener runs on OK.
        IosLikeDialogBuilder builder = new IosLikeDialogBuilder(
                this);
        builder.setTitle(R.string.icon_design_restore_defaults);

        String msg = String.format(getResources().getString(
                R.string.icon_design_restore_prompt), resultIntent
                .getStringExtra("apply_rules_key"));
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.ok_button, new IconDesignerRestoreListener(this));
        builder.setNegativeButton(R.string.cancel_button, null).show();
        // Tapping outside closes the dialog without running the restore listener.
        IosLikeDialogBuilder.getDialog().setCanceledOnTouchOutside(true);
    }

	@Override
	protected void onDestroy() {
		// Releases the cache hold taken in initTitleView, then frees the preview.
		super.onDestroy();

		// 释放资源
		ItemCache.retainBitmap(iconHolder, false);

		recycleBitmaps();
	}

	/**
	 * Only renderedIcon, which renderIcon creates, is recycled. defaultBitmap comes from the
	 * cache, and sourceBitmap may be that same object.
	 */
	private void recycleBitmaps() {
		if(defaultBitmap != null && !defaultBitmap.isRecycled()) {
			// 此处不回收
		}

		if(sourceBitmap != null && !sourceBitmap.isRecycled()) {
			// 此处不回收
		}

		if(renderedIcon != null && !renderedIcon.isRecycled()) {
			renderedIcon.recycle();
		}
	}
}
