/*
 * Draws each ApplicationInfoToShow as a row with its label, its icon and a tick image: ic_done
 * when selected, ic_checkbox otherwise. It reads straight from the list it was given, so the
 * owner's changes to that list appear after notifyDataSetChanged. Rows are recycled, with their
 * child views cached in a holder stored as the row's tag.
 */
package belterex.flashnotification.ui.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import belterex.flashnotification.R;
import belterex.flashnotification.model.ApplicationInfoToShow;

import java.util.ArrayList;
import java.util.Objects;

public class ApplicationAdapter extends ArrayAdapter<ApplicationInfoToShow> {
    private Context context;

    /**
     * The same list passed to super, so getView and ArrayAdapter's own methods see the same items.
     */
    private ArrayList<ApplicationInfoToShow> appList;

    public ApplicationAdapter(Context context, int textViewResourceId, ArrayList<ApplicationInfoToShow> appList) {
        super(context, textViewResourceId, appList);
        this.appList = appList;
        this.context = context;
    }

    //hold controls to be in list
    private static class AppViewHolder {
        TextView tvName;
        AppCompatImageView ivIcon;
        AppCompatImageView ivSelectApp;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppViewHolder viewHolder = null;

        // A row is inflated only when there is no view to recycle; the holder is then stored as
        // the tag, so later binds skip findViewById.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            convertView = inflater.inflate(R.layout.row_app_layout, null);

            viewHolder = new AppViewHolder();
            viewHolder.tvName = convertView.findViewById(R.id.row_app_layput_tv_name);
            viewHolder.ivIcon = convertView.findViewById(R.id.row_app_layout_iv_icon);
            viewHolder.ivSelectApp = convertView.findViewById(R.id.row_app_layout_iv_cb);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AppViewHolder) convertView.getTag();
        }

        ApplicationInfoToShow appInfoToShow = appList.get(position);
        viewHolder.tvName.setText(appInfoToShow.getName());
        viewHolder.ivIcon.setImageDrawable(appInfoToShow.getIcon());

        // Both branches set the image on every bind, because a recycled row still shows the
        // previous item's state.
        if (appInfoToShow.isSelected()) {
            viewHolder.ivSelectApp.setImageResource(R.drawable.ic_done);
        } else {
            viewHolder.ivSelectApp.setImageResource(R.drawable.ic_checkbox);
        }
        // Tints the tick image with colorPrimary using MULTIPLY, reapplied on each bind after the
        // image is replaced.
        viewHolder.ivSelectApp.getDrawable().setColorFilter(context.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

        return convertView;
    }

}
