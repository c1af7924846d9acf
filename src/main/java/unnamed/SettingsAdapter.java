/*
 * Fills a list widget with rows built from Setting items, each showing an icon, a title resource,
 * an optional subtitle and an optional switch. getView reuses recycled rows through a ViewHolder
 * kept in the row's tag.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nicatsoft.downloadgram.R;
import com.dralavia.videodownloaderforinstagram.vo.Setting;

import java.util.ArrayList;

public class SettingsAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<Setting> settings;


    public SettingsAdapter(Context context, ArrayList<Setting> settings) {
        this.context = context;
        this.settings = settings;
    }

    @Override
    public int getCount() {
        return settings.size();
    }

    /**
     * Neither an item nor a distinct id is given per position; the Setting list passed in is the
     * only source of row data.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row is reused only if it carries a holder; otherwise a new row is inflated.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            // Inflating with a null root means the parent does not apply the layout's root layout
            // parameters.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_setting, null);
            holder = new ViewHolder();
            // The icon and title ids come from a different R class than the layout and the other
            // two views.
            holder.icon = convertView.findViewById(com.obrobex.vk.R.id.icon);
            holder.title = convertView.findViewById(com.obrobex.vk.R.id.title);
            holder.subTitle = convertView.findViewById(R.id.sub_title);
            holder.switchCompat = convertView.findViewById(R.id.switch_compat);
            convertView.setTag(holder);

        }

        Setting item = settings.get(position);
        holder.icon.setImageResource(item.getIconDrawableId());

        holder.title.setText(item.getTitleId());

        holder.subTitle.setText(item.getSubTitle());

        // A null or empty subtitle is hidden with GONE so the row leaves no blank line.
        holder.subTitle.setVisibility(TextUtils.isEmpty(item.getSubTitle()) ? View.GONE : View.VISIBLE);

        holder.switchCompat.setVisibility(item.isHasSwitch() ? View.VISIBLE : View.GONE);
        // The checked state is set even when the switch is hidden, because a recycled row may
        // carry an old state.
        holder.switchCompat.setChecked(item.isSwitch());


        return convertView;
    }

    private class ViewHolder {

        private ImageView icon;

        private TextView title;


        private TextView subTitle;

        private SwitchCompat switchCompat;


    }
}
