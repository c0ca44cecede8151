/*
 * Holds one element on a document page, with its page id, element id, SVG tag, type, a temporary
 * signee and a client-side UUID, as a serializable bean.
 */
package com.belrazo.binder.model.entity;

import java.io.Serializable;

public class PageElement implements Serializable {

    private String pageId;
    private String element_id;
    private String svg_tag;
    private int type;
    /**
     * Kept with the element so the signee can travel with it; toString prints it through its own
     * toString.
     */
    private BinderSignee tempSignee;
    /**
     * The UUID here is set by callers; nothing in this class creates one.
     */
    private String clientUuid;

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getElement_id() {
        return element_id;
    }

    public void setElement_id(String element_id) {
        this.element_id = element_id;
    }

    public String getSvg_tag() {
        return svg_tag;
    }

    public void setSvg_tag(String svg_tag) {
        this.svg_tag = svg_tag;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public BinderSignee getTempSignee() {
        return tempSignee;
    }

    public void setTempSignee(BinderSignee tempSignee) {
        this.tempSignee = tempSignee;
    }

    public String getClientUuid() {
        return clientUuid;
    }

    public void setClientUuid(String clientUuid) {
        this.clientUuid = clientUuid;
    }

    @Override
    public String toString() {
        return "PageElement{" +
                "pageId='" + pageId + '\'' +
                ", element_id='" + element_id + '\'' +
                ", svg_tag='" + svg_tag + '\'' +
                ", type=" + type +
                ", tempSignee=" + tempSignee +
                ", clientUuid='" + clientUuid + '\'' +
                '}';
    }
}
