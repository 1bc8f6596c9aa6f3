/*
 * Maps one flat range of positions onto two lists: positions below installedThemes.size() are
 * installed themes, and the rest index moreThemes after that size is subtracted; the header id
 * splits the same range into two sections. The presenter supplies both lists through setThemes and
 * does the work: findTheme turns a row's package name into a ThemePackage, and applyTheme switches
 * to it with a palette index, where -1 picks the default. A long press stores a PopupMenu2 in
 * selectedMenu, which menuListener reads when an item is picked. Every bind re-reads theme colours
 * and font sizes.
 */
package net.bravidor.module.setting.theme;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import net.bravidor.R;
import net.bravidor.engine.theme.ThemeItem;
import net.bravidor.engine.theme.ThemeManager;
import net.bravidor.engine.theme.ThemeManager.ThemePackage;
import net.bravidor.module.contacts.contact.library.SectionAdapter;
import net.bravidor.settings.FontManager;
import net.bravidor.utils.AppStoreUtils;
import net.bravidor.utils.AppUtils;
import net.bravidor.utils.PopupMenu2;

/**
 * Theme rows in two sections: first the default and the installed themes, each with a swatch per
 * palette (a tap on a swatch applies the theme with that palette, a tap on the row applies it with
 * its default palette), then the server's themes that are not installed (a tap opens the market
 * to get one). A tap on a theme's icon shows its previews: the server's preview images in
 * ThemePreviewActivity, or else the installed package's preview snapshot over the list.
 */
public class SettingThemeAdapter extends RecyclerView.Adapter<SettingThemeAdapter.ThemeViewHolder>
        implements SectionAdapter<RecyclerView.ViewHolder> {

    /**
     * The icon click casts this to SettingThemeActivity, so the adapter has to be built with that
     * activity for a package's preview snapshot to show.
     */
    private Context context;
    private ThemePresenter presenter;
    private LayoutInflater inflater;
    /**
     * Starts empty so that counting and binding work before setThemes is called.
     */
    private ArrayList<ThemeItem> installedThemes = new ArrayList<ThemeItem>();
    private ArrayList<ThemeItem> moreThemes = new ArrayList<ThemeItem>();
    /**
     * Menu of the most recent long-pressed row; menuListener reads its tag and item ids when a
     * dialog item is picked, and it stays set after the dialog closes.
     */
    PopupMenu2 selectedMenu;

    /**
     * Item 37 applies the theme held in the menu's tag with its default palette, 38 opens its
     * market page, 39 asks the system to uninstall it.
     */
    private DialogInterface.OnClickListener menuListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            if (selectedMenu != null) {
                ThemeItem item = (ThemeItem) selectedMenu.getTag();
                // which is the row picked in the dialog; getItemId maps it to the menu's own id,
                // so the cases go by id and not by the row's place in the list.
                switch (selectedMenu.getItemId(which)) {
                    case 37: {
                        // The theme is looked up again by package name when the item is picked, so
                        // a theme the presenter no longer knows is skipped instead of applied.
                        ThemePackage theme = presenter.findTheme(item.packageName);
                        if (theme != null) {
                            presenter.applyTheme(theme, -1);
                        }
                        break;
                    }
                    case 38:
                        // An empty package name sends the market to this app's own page.
                        openMarket(TextUtils.isEmpty(item.packageName) ? context.getPackageName() : item.packageName);
                        break;
                    case 39:
                        // Uninstalling is left to the system; nothing in the adapter's lists
                        // changes here.
                        AppUtils.tryStartActivity(context,
                                new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", item.packageName, null)));
                        break;
                }
            }
        }
    };

    public SettingThemeAdapter(Context context, ThemePresenter presenter) {
        this.context = context;
        this.presenter = presenter;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The presenter rebuilds both lists in place, so they are kept as given.
     */
    public void setThemes(ArrayList<ThemeItem> installed, ArrayList<ThemeItem> more) {
        installedThemes = installed;
        moreThemes = more;
    }

    private ThemeItem getItem(int position) {
        // Example: with 3 installed and 2 more themes, position 4 reads moreThemes.get(1); a
        // position at or past 5 throws IndexOutOfBoundsException.
        return position < installedThemes.size() ? installedThemes.get(position)
                : moreThemes.get(position - installedThemes.size());
    }

    private boolean isInstalled(int position) {
        return position < installedThemes.size();
    }

    private void openMarket(String packageName) {
        AppUtils.tryStartActivity(context, new Intent(Intent.ACTION_VIEW, AppStoreUtils.getMarketUri(packageName)));
    }

    /**
     * Example: with 3 installed themes, positions 0 to 2 get id 0 and position 3 onward id 1; this
     * works only because installed themes come first in the range.
     */
    @Override
    public long getHeaderId(int position) {
        // Section 0 holds the installed themes, section 1 the ones still to get.
        return isInstalled(position) ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        final View view = inflater.inflate(R.layout.section_header, parent, false);
        // Header backgrounds are set only when a header is created, unlike its text colour, which
        // is set on every bind.
        view.setBackgroundDrawable(ThemeManager.getThemeDrawable(R.drawable.header_bg));
        view.findViewById(R.id.header_line).setBackgroundDrawable(ThemeManager.getThemeDrawable(R.drawable.header_list_line_s5));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView textView = (TextView) holder.itemView.findViewById(R.id.sector_header);
        textView.setTextColor(ThemeManager.getThemeColor(R.color.header_text));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontManager.getValueSize());
        // The same test as getHeaderId picks the label, so label and section id always agree.
        textView.setText(isInstalled(position) ? R.string.theme_section_installed : R.string.theme_section_more);
    }

    @Override
    public int getItemCount() {
        return installedThemes.size() + moreThemes.size();
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThemeViewHolder(inflater.inflate(R.layout.setting_theme_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder holder, int position) {
        final ThemeItem item = getItem(position);
        // Colours and sizes are set on every bind because holders are reused across rows and may
        // have been bound under another theme.
        holder.itemView.setBackgroundColor(ThemeManager.getThemeColor(R.color.list_item_bg));
        holder.line.setBackgroundDrawable(ThemeManager.getThemeDrawable(R.drawable.list_line_s5));
        holder.name.setTextColor(ThemeManager.getThemeColor(R.color.list_main_text));
        holder.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontManager.getTitleSize());
        holder.author.setTextColor(ThemeManager.getThemeColor(R.color.list_second_text));
        holder.author.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontManager.getSubSize());
        holder.price.setTextColor(ThemeManager.getThemeColor(R.color.list_second_text));
        holder.price.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontManager.getSubSize());

        holder.name.setText(item.themeName);
        holder.author.setText(item.author);
        // Rows without an author hide that line so the name is not followed by an empty gap.
        holder.author.setVisibility(TextUtils.isEmpty(item.author) ? View.GONE : View.VISIBLE);

        // An installed package shows its own preview; a server theme its icon from the server.
        if (item.iconDrawable != null) {
            holder.icon.setImageDrawable(item.iconDrawable);
        } else if (!TextUtils.isEmpty(item.iconUrl)) {
            // The same default image covers both the wait for the download and a failed load.
            Glide.with(context).load(item.iconUrl).placeholder(R.drawable.theme_snap_default)
                    .error(R.drawable.theme_snap_default).into(holder.icon);
        } else {
            holder.icon.setImageResource(R.drawable.theme_snap_default);
        }
        // The listener is rebuilt on every bind so it always refers to the item now bound, not to
        // one the holder showed earlier.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Server preview images win over the package snapshot; the preview screen is told
                // to start at the first image, index 0.
                if (item.previewPics != null && item.previewPics.size() > 0) {
                    Intent intent = new Intent(context, ThemePreviewActivity.class);
                    intent.putStringArrayListExtra("preview_url_list", item.previewPics);
                    intent.putExtra("current_index", 0);
                    context.startActivity(intent);
                } else if (item.iconDrawable != null) {
                    // The snapshot is shown over the list and left visible; hiding it again is
                    // left to the activity.
                    ImageView snap = ((SettingThemeActivity) context).snap_view;
                    snap.setImageDrawable(item.iconDrawable);
                    snap.setVisibility(View.VISIBLE);
                }
            }
        });

        // A reused holder may still hold swatches from another theme, so they are cleared before
        // any are added.
        holder.palettes.removeAllViews();
        // Only installed rows are looked up; a moreThemes row, or an installed one the presenter
        // cannot find, takes the market branch below.
        final ThemePackage theme = isInstalled(position) ? presenter.findTheme(item.packageName) : null;
        if (theme != null) {
            holder.palettes.setVisibility(View.VISIBLE);
            holder.price.setVisibility(View.GONE);
            // TextUtils.equals counts two null package names as equal.
            final boolean current = TextUtils.equals(theme.getPackageName(),
                    ThemeManager.getCurrentPackage().getPackageName());
            int size = context.getResources().getDimensionPixelSize(R.dimen.theme_palette_size);
            // Example: a theme with 3 palettes, when it is the current theme with palette index 1,
            // gets three swatches with only the second marked; any other theme gets none marked.
            for (int i = 0; i < theme.getPaletteCount(); i++) {
                // Copied into a final local so each swatch's listener keeps its own index rather
                // than the loop's last value.
                final int paletteIndex = i;
                PaletteView paletteView = new PaletteView(context);
                Pair<Integer, Integer> colors = theme.getPalettePair(i);
                paletteView.setColors(colors.first, colors.second);
                paletteView.setCurrentPalette(current && ThemeManager.getPaletteIndex() == i);
                paletteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.applyTheme(theme, paletteIndex);
                    }
                });
                // Each swatch is a square whose side is the theme_palette_size dimension in
                // pixels.
                holder.palettes.addView(paletteView, new LinearLayout.LayoutParams(size, size));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current theme keeps its palette; another one starts with its default.
                    if (!current) {
                        presenter.applyTheme(theme, -1);
                    }
                }
            });
            // The menu is offered only for installed rows; the other branch clears this listener
            // again.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    selectedMenu = PopupMenu2.createThemeMenu(item, context);
                    AlertDialog.Builder b = new AlertDialog.Builder(context);
                    b.setTitle(item.themeName);
                    b.setItems(selectedMenu.getLabels(), menuListener);
                    b.show();
                    // Returning true consumes the press, so the row's click listener does not fire
                    // as well.
                    return true;
                }
            });
        } else {
            holder.palettes.setVisibility(View.GONE);
            holder.price.setVisibility(View.VISIBLE);
            holder.price.setText(item.price);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A theme that is not installed is opened by its own package name in the
                    // market.
                    openMarket(item.packageName);
                }
            });
            // A reused holder may still carry an installed row's long-press menu; clearing it
            // keeps the menu off themes that are not installed.
            holder.itemView.setOnLongClickListener(null);
        }
    }

    /**
     * Looks up the child views once per holder, so a bind only sets values on them.
     */
    public class ThemeViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        TextView author;
        TextView price;
        LinearLayout palettes;
        View line;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.theme_icon);
            name = (TextView) itemView.findViewById(R.id.theme_name);
            author = (TextView) itemView.findViewById(R.id.theme_author);
            price = (TextView) itemView.findViewById(R.id.theme_price);
            palettes = (LinearLayout) itemView.findViewById(R.id.theme_palettes);
            line = itemView.findViewById(R.id.sep_line);
        }
    }
}
