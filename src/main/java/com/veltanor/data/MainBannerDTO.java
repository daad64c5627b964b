package com.veltanor.data;

/**
 * One sponsor banner from get_banner.php: its image URL and the link opened when it is tapped.
 */
public class MainBannerDTO {
    private int sid;
    private String link;
    private int linkTarget;
    private String img;

    public MainBannerDTO(int sid, String link, int linkTarget, String img) {
        this.sid = sid;
        this.link = link;
        this.linkTarget = linkTarget;
        this.img = img;
    }

    public String getImg() {
        return img;
    }

    public String getLink() {
        return link;
    }
}
