/*
 * Binds the station list to rows of the item_station layout and hands taps to the two listeners
 * the owner passes in. The owner fills the public stations list and must notify the adapter after
 * changing it. Each bind looks up the row's icon by drawable name, draws the star from the
 * station's flag and sets both click handlers.
 */
package app.radio.stations.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.radio.stations.core.model.RadioStation;

import com.z9.jur.georgianradioonline.R;

import java.util.ArrayList;
import java.util.List;

/** Station rows: icon, name and favourite star. A tap on a row plays it, on the star flips it. */
public class StationAdapter extends RecyclerView.Adapter<StationAdapter.StationViewHolder> {
  /**
   * Starts empty, so the list shows no rows until the owner fills or replaces it.
   */
  public List<RadioStation> stations = new ArrayList<>();
  public Context context;
  public StationPlayListener playListener;
  public StationFavouriteListener favouriteListener;

  public StationAdapter(
      Context context,
      StationPlayListener playListener,
      StationFavouriteListener favouriteListener) {
    this.context = context;
    this.playListener = playListener;
    this.favouriteListener = favouriteListener;
  }

  @Override
  public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new StationViewHolder(
        LayoutInflater.from(context).inflate(R.layout.item_station, parent, false));
  }

  @Override
  public void onBindViewHolder(StationViewHolder holder, int position) {
    RadioStation station = stations.get(position);
    // getIdentifier finds the icon by its name among the drawables. It returns 0 when no such
    // drawable exists, and 0 picks the default logo below.
    int iconResource =
        context.getResources().getIdentifier(station.iconId, "drawable", context.getPackageName());
    holder.icon.setImageResource(
        iconResource != 0 ? iconResource : R.drawable.ic_default_radio_station_logo);
    holder.name.setText(station.name);
    // Only a flag of exactly 1 draws the filled star; 0 or any other value draws the empty one.
    holder.favourite.setImageResource(
        station.favourite == 1.0F ? R.drawable.ic_star_filled : R.drawable.ic_star_empty);
    holder.itemView.setOnClickListener(
        view -> playListener.onStationPlay(station, holder.getAdapterPosition()));
    holder.favourite.setOnClickListener(
        view -> {
          favouriteListener.onStationFavouriteChange(station, holder.getAdapterPosition());
          // Rebinding after the listener has run redraws the star from the flag as the listener
          // left it.
          notifyItemChanged(holder.getAdapterPosition());
        });
  }

  @Override
  public int getItemCount() {
    return stations.size();
  }

  public static class StationViewHolder extends RecyclerView.ViewHolder {
    public ImageView icon;
    public TextView name;
    public ImageView favourite;

    public StationViewHolder(View itemView) {
      super(itemView);
      icon = itemView.findViewById(R.id.item_station_iv_icon);
      name = itemView.findViewById(R.id.item_station_tv_name);
      favourite = itemView.findViewById(R.id.item_station_iv_favourite);
    }
  }
}
