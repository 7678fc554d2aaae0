/*
 * Shows one advertisement image and opens its link in a browser when tapped. newInstance stores
 * the AdsItem in the fragment arguments. onCreateView reads it back, looks up the image and
 * progress views, then starts the Picasso load, in that order because configInterface needs both
 * the item and the views. The progress bar hides once the load ends either way, and the tap
 * handler is attached only after a successful load.
 */
package eq.mn.huuli;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import eq.mn.huuli.Objects.AdsItem;

public class CategoryHeaderFragment extends Fragment {

    private View view;

    public AdsItem adsItem;

    private ImageView collectionImageView;
    private ProgressBar progressBar;

    /**
     * Passing the item through the arguments Bundle, not a field, lets the framework restore it
     * when it recreates the fragment.
     */
    public static CategoryHeaderFragment newInstance(AdsItem adsItem) {
        CategoryHeaderFragment categoryHeaderFragment = new CategoryHeaderFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("COLLECTION",adsItem);
        categoryHeaderFragment.setArguments(bundle);
        return categoryHeaderFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_category_header,container,false);
        adsItem = (AdsItem)getArguments().getSerializable("COLLECTION");
        initInterface();
        configInterface();
        return view;
    }

    public void initInterface() {

        collectionImageView = (ImageView)view.findViewById(R.id.collectionImageView);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);

    }

    public void configInterface() {
        System.out.println("ADS IMAGE URL : " + adsItem.getAdsImageURL());
        Picasso.with(getActivity()).load(adsItem.getAdsImageURL()).placeholder(R.drawable.ad_placeholder).into(collectionImageView, new Callback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
                collectionImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null or empty link does nothing on tap. Any failure to start the view
                        // intent, such as no app able to open the URI, is swallowed.
                        if (adsItem.getAdsLink() != null && adsItem.getAdsLink().length() > 0) {
                            try {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(adsItem.getAdsLink()));
                                startActivity(browserIntent);
                            } catch (Exception exception) {

                            }
                        }
                    }
                });
            }

            @Override
            public void onError() {
                // On error the placeholder stays shown and no tap handler is ever attached.
                progressBar.setVisibility(View.GONE);
            }
        });

    }
}
