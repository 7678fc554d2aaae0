/*
 * Pair of an ad image URL and a link, fixed in the constructor with no setters.
 */
package eq.mn.huuli.Objects;

import java.io.Serializable;

public class AdsItem implements Serializable {
    private String adsImageURL;
    private String adsLink;

    public AdsItem(String adsImageURL, String adsLink) {
        this.adsImageURL = adsImageURL;
        this.adsLink = adsLink;
    }

    public String getAdsImageURL() {
        return adsImageURL;
    }

    public String getAdsLink() {
        return adsLink;
    }
}
