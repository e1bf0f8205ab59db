/*
 * Shows one map record: header, HTML description, linked agenda items, exhibitors and sponsors,
 * tags, and either a live Google map or a static image. The work is spread over the lifecycle.
 * onCreateView loads the record and builds the lists. onActivityCreated attaches a child
 * SupportMapFragment when the record has a location, or sets up the image otherwise. onResume
 * makes the chosen view visible and, on the first resume only, places the camera and a marker that
 * opens an external maps app. All later steps read the record that onCreateView loaded.
 */
package com.valreren.app.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.ShowImageActivity;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.Map;
import com.valreren.app.model.Sponsor;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.PartUtil;
import com.valreren.app.utils.Tools;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Locale;

public class MapDetailFragment extends ValrerenDetailFragment {

    /**
     * Set only when the record has a location, which is also the only case in which onResume reads
     * it.
     */
    private SupportMapFragment mapFragment;

    /**
     * Stays null until the first onResume; the null check there ensures the camera, marker and
     * click listener are set up only once across resumes.
     */
    private GoogleMap googleMap;

    private Map map;

    View headerPart;

    /*
     * Will hold an image of map, used if the location is empty
     */
    ImageView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_detail_map, container, false);
        String id = getObjectId();
        map = valrerenContext.getDatabaseManager().getMapRepository().findOneById(id);
        getActivity().setTitle(map.name);
        // Header part
        headerPart = v.findViewById(R.id.headerPart);
        PartUtil.populatePartDetailHeaderType2(headerPart, map.name, null);
        // Description part
        TextView description = (TextView) v.findViewById(R.id.description);
        Tools.populateFromHTML(description, map.description);
        // The three linked lists are each queried by this map and the current event id.
        ArrayList<AgendaItem> agendaItems = valrerenContext.getDatabaseManager()
                .getAgendaRepository().findByMap(map, valrerenContext.getCurrentAppEvent().id);
        ArrayList<Exhibitor> exhibitorItems = valrerenContext.getDatabaseManager()
                .getExhibitorRepository().findByMap(map, valrerenContext.getCurrentAppEvent().id);
        ArrayList<Sponsor> sponsorItems = valrerenContext.getDatabaseManager()
                .getSponsorRepository().findByMap(map, valrerenContext.getCurrentAppEvent().id);
        View widgetAgendas = v.findViewById(R.id.widget_agendas);
        View widgetExhibitors = v.findViewById(R.id.widget_exhibitors);
        View widgetSponsors = v.findViewById(R.id.widget_sponsors);

        populateAgendas(getActivity(), widgetAgendas, container, agendaItems, true);
        populateExhibitors(getActivity(), widgetExhibitors, container, exhibitorItems, true);
        populateSponsors(getActivity(), widgetSponsors, container, sponsorItems, true);

        ArrayList<TagMenuAdapter.TagMenuAdapterInterface> result =
                valrerenContext.getDatabaseManager().getTag2MapRepository().getTags(map.appEventId, map.getId());
        populateTags(v, result);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentManager fm = getChildFragmentManager();
        if (map.hasLocation()) {
            // Reuses a child already registered under R.id.map, so that only one map fragment is
            // ever added to that container.
            mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
            if (mapFragment == null) {
                mapFragment = SupportMapFragment.newInstance();
                fm.beginTransaction().replace(R.id.map, mapFragment).commit();
            }
        }
        else {
            // Without a location, the image view stands in for the map; a tap opens the full-size
            // image from the real URL.
            mapView = (ImageView) getView().findViewById(R.id.image);
            mapView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), ShowImageActivity.class);
                    intent.putExtra("url", map.getImageObject().real);
                    startActivity(intent);
                }
            });
            // The view shows the medium detail size, downloaded with the map-detail photo
            // configuration.
            new ImageDownloader().download(map.getImageObject().detailMedium, mapView,
                    valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getMapDetailConfig());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (map.hasLocation()) {
            getView().findViewById(R.id.map).setVisibility(View.VISIBLE);
            if (googleMap == null) {
                googleMap = mapFragment.getMap();
                // Latitude and longitude are stored as strings; a non-numeric value makes
                // parseDouble throw NumberFormatException.
                final LatLng latLng = new LatLng(Double.parseDouble(map.latitude), Double.parseDouble(map.longitude));
                googleMap.setMyLocationEnabled(true);
                // Zoom level 13 on the parsed position.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
                googleMap.addMarker(new MarkerOptions().title(map.name).snippet(map.address).position(latLng));
                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        try {
                            String markerName = map.name;
                            // The marker label uses the address when it is non-empty and falls
                            // back to the map name.
                            if (map.address != null && map.address.length() > 0) {
                                markerName = map.address;
                            }
                            // Locale.ENGLISH keeps a dot as the decimal separator on every device
                            // locale. With latitude 48.8566, longitude 2.3522 and label Hall A, %f
                            // gives six decimals: geo:48.856600,2.352200?q=48.856600,2.352200(Hall
                            // A).
                            String uri = String.format(Locale.ENGLISH, "geo:%f,%f?q=%f,%f(%s)", latLng.latitude,
                                    latLng.longitude, latLng.latitude, latLng.longitude, markerName);
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                            getActivity().startActivity(intent);
                        }
                        catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        // Returning true tells the map that the click is handled, so its default
                        // behaviour of centring the camera and opening the info window does not
                        // run.
                        return true;
                    }
                });
            }
        }
        else {
            // mapView was assigned in onActivityCreated on this same no-location branch.
            mapView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String getSectionType() {
        // The same "maps" string is the object type the notification screen matches for maps.
        return "maps";
    }

    @Override
    protected String getObjectTitle() {
        return map.name;
    }
}
