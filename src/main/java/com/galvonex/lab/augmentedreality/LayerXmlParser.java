/*
 * Builds a menu tree from layer XML that is delivered as start, text and end events. Each element
 * name selects a tag handler, and that handler collects attributes at the start and text at the
 * end. A closing Layer turns the handler's state into a MenuNode and files it under rootLayer or
 * under a parent found from its id. Callers must feed events in document order, because
 * inMainLayer, parentLayer, queryEvent and the text buffer carry state from one event to the next.
 */
package com.galvonex.lab.augmentedreality;

import com.galvonex.lab.ar.model.InfoItem;
import com.galvonex.lab.ar.model.MenuNode;
import com.galvonex.lab.ar.xml.tags.AppInfoTag;
import com.galvonex.lab.ar.xml.tags.BaseTag;
import com.galvonex.lab.ar.xml.tags.CheckItemTag;
import com.galvonex.lab.ar.xml.tags.DbQueryTag;
import com.galvonex.lab.ar.xml.tags.DbSelectTag;
import com.galvonex.lab.ar.xml.tags.ExtraParamTag;
import com.galvonex.lab.ar.xml.tags.InfoTag;
import com.galvonex.lab.ar.xml.tags.InputTag;
import com.galvonex.lab.ar.xml.tags.IntentQueryTag;
import com.galvonex.lab.ar.xml.tags.IntentTag;
import com.galvonex.lab.ar.xml.tags.LimitTag;
import com.galvonex.lab.ar.xml.tags.MethodTag;
import com.galvonex.lab.ar.xml.tags.ParamTag;
import com.galvonex.lab.ar.xml.tags.RangeTag;
import com.galvonex.lab.ar.xml.tags.SelectTag;
import com.galvonex.lab.ar.xml.tags.TextTag;
import com.galvonex.lab.ar.xml.tags.ValueTag;
import com.galvonex.lab.ar.model.IndexedNode;

import java.util.HashMap;

import org.xml.sax.Attributes;

/**
 * Parser state for the layer XML, fed element by element through startElement, appendText and
 * endElement. Elements are dispatched by name to the tag handlers in handlers, and each closing
 * Layer builds a MenuNode node under rootLayer.
 */
public class LayerXmlParser {

  private static final String tag = LayerXmlParser.class.getSimpleName();

  /**
   * Root of the tree; parents are looked up in it by id with findDescendant.
   */
  private InfoItem rootLayer;
  /**
   * Set on opening MainLayer and cleared on closing MainLayer or SubLayer; decides which handler
   * receives Layer and QueryItem events.
   */
  private boolean inMainLayer;
  /**
   * Last parent found, reused while consecutive sibling layers share the same parent id so the
   * tree is not searched again.
   */
  private MenuNode parentLayer;
  /**
   * Raw map from element name (or qryEvent value) to tag handler; values are cast to BaseTag or
   * TextTag on use.
   */
  private HashMap handlers;
  /**
   * qryEvent attribute of the open QueryItem, used again at its close to find the same handler.
   */
  private String queryEvent;
  /**
   * Trimmed character data gathered since the last end event.
   */
  private String text;

  public LayerXmlParser() {
    this.rootLayer = new InfoItem();
    this.handlers = new HashMap();
    this.initHandlers();
    this.text = "";
  }

  /**
   * Several names share one handler instance, so elements mapped to the same instance share that
   * handler's state.
   */
  private void initHandlers() {
    this.handlers.put("Layer", new AppInfoTag());
    this.handlers.put("MainLayer", new InfoTag());
    ExtraParamTag extraParamTag = new ExtraParamTag();
    this.handlers.put("class", extraParamTag);
    this.handlers.put("para", extraParamTag);
    this.handlers.put("Date", extraParamTag);
    this.handlers.put("dbsearch", extraParamTag);
    this.handlers.put("SuperKeyword", extraParamTag);
    ValueTag valueTag = new ValueTag();
    this.handlers.put("link", valueTag);
    this.handlers.put("fileLink", valueTag);
    this.handlers.put("websearch", valueTag);
    this.handlers.put("QRCode", valueTag);
    this.handlers.put("openLink", valueTag);
    MethodTag appSearchTag = new MethodTag();
    this.handlers.put("appsearch", appSearchTag);
    this.handlers.put("poisearch", appSearchTag);
    this.handlers.put("appfile", appSearchTag);
    IntentQueryTag iqt = new IntentQueryTag();
    this.handlers.put("device", iqt);
    this.handlers.put("OAuth", iqt);
    IntentTag it = new IntentTag();
    this.handlers.put("datetime", it);
    this.handlers.put("option", new SelectTag());
    this.handlers.put("picker", new DbQueryTag());
    this.handlers.put("toolbar", new ParamTag());
    this.handlers.put("checkbox", new CheckItemTag());
    this.handlers.put("pickernode", new DbSelectTag());
    RangeTag rt = new RangeTag();
    this.handlers.put("filter", rt);
    this.handlers.put("poinode", rt);
    LimitTag lt = new LimitTag();
    this.handlers.put("sound", lt);
    this.handlers.put("picture", lt);
    this.handlers.put("video", lt);
    this.handlers.put("general", lt);
    InputTag itt = new InputTag();
    this.handlers.put("keyword", itt);
    this.handlers.put("description", itt);
    this.handlers.put("address", itt);
    TextTag tt = new TextTag();
    tt = new TextTag();
    // Each text key below gets its own TextTag, because the getters read each key's value from its
    // own handler.
    this.handlers.put("UpdateTime", tt);
    tt = new TextTag();
    this.handlers.put("IconUpdateTime", tt);
    tt = new TextTag();
    this.handlers.put("SearchServerUrl", tt);
    tt = new TextTag();
    this.handlers.put("FileServerUrl", tt);
    tt = new TextTag();
    this.handlers.put("Name", tt);
    tt = new TextTag();
    this.handlers.put("AndroidAppVer", tt);
    tt = new TextTag();
    this.handlers.put("AndroidAppDesc", tt);
    tt = new TextTag();
    this.handlers.put("APServerUrl", tt);
    tt = new TextTag();
    this.handlers.put("AndroidNewInfo", tt);
    tt = new TextTag();
    this.handlers.put("DetailServerUrl", tt);
    tt = new TextTag();
    this.handlers.put("HintServerUrl", tt);
    tt = new TextTag();
    this.handlers.put("AppCode", tt);
    tt = new TextTag();
    this.handlers.put("TimeStampUrl", tt);
  }

  public InfoItem getRootLayer() {
    return this.rootLayer;
  }

  /**
   * Finalizes the element that is closing. Any exception is caught and discarded, and the text
   * buffer is still reset, so one bad element does not stop the parse.
   */
  public void endElement(String localName) {
    try {
      if (localName.equals("MainLayer") || localName.equals("SubLayer")) {
        this.inMainLayer = false;
      } else if (localName.equals("Layer")) {
        String id;
        String pid;
        MenuNode subNode;
        // The most recent Name value becomes the icon name of the node built here, so Name must
        // close before its Layer does.
        String iconName = ((TextTag) this.handlers.get("Name")).getTarget();
        // A Layer inside MainLayer becomes a direct child of rootLayer keyed by its id; other
        // layers are attached under the parent derived from their id.
        if (this.inMainLayer) {
          MenuNode mainNode = (MenuNode) ((BaseTag) this.handlers.get("MainLayer"))
                .endTag(iconName);
          id = mainNode.getId();
          this.rootLayer.addChild(id, mainNode);
        } else {
          BaseTag layerTag = (BaseTag) this.handlers.get("Layer");
          subNode = (MenuNode) layerTag.endTag(iconName);
          id = subNode.getId();
          // A layer with an empty id is dropped and is not linked anywhere.
          if (id.length() == 0) {
            return;
          }
          try {
            // The parent id is the child id minus its last four characters; for example "00010002"
            // gives "0001". Ids shorter than four characters throw, and the inner catch handles
            // that.
            pid = id.substring(0, id.length() - 4);
            if (this.parentLayer == null || !this.parentLayer.getId().equals(pid)) {
              this.parentLayer = (MenuNode) this.rootLayer.findDescendant(pid);
            }
            if (this.parentLayer != null) {
              // Under a toolbar parent, the node is added as an item of the toolbar's first child
              // rather than as a direct child.
              if (this.parentLayer.getNodeType().equals("toolbar")) {
                IndexedNode item = (IndexedNode) this.parentLayer.getChildAt(0);
                ((IndexedNode) this.parentLayer.getChildAt(0)).addItem(subNode);
              } else {
                this.parentLayer.addChild(id, subNode);
              }
            } else if (AppUtils.getInstance().getConfig().optBoolean("parser_no_parent_enabled")) {
              this.rootLayer.addChild(id, subNode);
            }
          } catch (Exception ex) {
            ex.printStackTrace();
          }
          // A non-empty subtitle names another node, searched first under the current parent and
          // then from the root; when found, its children are set on this node.
          if (subNode.getSubtitle() != null && subNode.getSubtitle().length() != 0) {
            MenuNode item = null;
            if (this.parentLayer != null) {
              item = (MenuNode) this.parentLayer.findDescendant(subNode.getSubtitle());
            }
            if (item == null) {
              item = (MenuNode) this.rootLayer.findDescendant(subNode.getSubtitle());
            }
            if (item != null) {
              subNode.setChildren(item.getChildren());
            }
          }
        }
      } else if (localName.equals("QueryItem")) {
        // The handler picked at start by qryEvent builds the item, which is added to the current
        // layer handler keyed by that handler's text.
        BaseTag queryTag = (BaseTag) handlers.get(this.queryEvent);
        if (this.inMainLayer) {
          ((BaseTag) this.handlers.get("MainLayer")).addChild(queryTag.getText(),
              queryTag.endTag(""));
        } else {
          ((BaseTag) this.handlers.get("Layer")).addChild(queryTag.getText(),
              queryTag.endTag(""));
        }
      } else if (localName.equals("Name")) {
        ((BaseTag) this.handlers.get("Name")).endTag(this.text);
      } else {
        // Names without a handler are ignored here.
        BaseTag tag = (BaseTag) this.handlers.get(localName);
        if (tag != null) {
          tag.endTag(this.text);
        }
      }
    } catch (Exception e) {
    }
    // Clearing after every end event means text only collects within one element's content.
    this.text = "";
  }

  /**
   * Passes attributes to the handler for the opening element. Unknown names, and QueryItems whose
   * qryEvent has no handler, are skipped.
   */
  public void startElement(String localName, Attributes attributes) {
    try {
      if (localName.equals("Layer")) {
        // Inside MainLayer, a Layer is handled by the MainLayer handler instead of the Layer
        // handler.
        if (this.inMainLayer) {
          ((BaseTag) this.handlers.get("MainLayer")).startTag(attributes);
        } else {
          ((BaseTag) this.handlers.get("Layer")).startTag(attributes);
        }
      } else if (localName.equals("MainLayer")) {
        this.inMainLayer = true;
      } else if (localName.equals("QueryItem")) {
        // The QueryItem's handler is selected by the value of its qryEvent attribute, not by the
        // element name.
        this.queryEvent = attributes.getValue("qryEvent");
        BaseTag tag = (BaseTag) this.handlers.get(this.queryEvent);
        if (tag != null) {
          tag.startTag(attributes);
        }
      } else {
        BaseTag tag = (BaseTag) this.handlers.get(localName);
        if (tag != null) {
          tag.startTag(attributes);
        }
      }
    } catch (Exception e) {
    }
  }

  public String getUpdateTime() {
    return ((TextTag) this.handlers.get("UpdateTime")).getTarget();
  }

  /**
   * Each chunk is trimmed before it is appended, so whitespace between chunks is lost: "a "
   * followed by " b" becomes "ab". Null and all-blank chunks add nothing.
   */
  public void appendText(String textId) {
    if (textId != null) {
      String newText = textId.trim();
      if (newText.length() != 0) {
        this.text = this.text + newText;
      }
    }
  }

  public String getSearchServerUrl() {
    return ((TextTag) this.handlers.get("SearchServerUrl")).getTarget();
  }

  /**
   * Backup variants read getPara from the same TextTag whose getTarget gives the main value.
   */
  public String getSearchServerUrlBackup() {
    return ((TextTag) this.handlers.get("SearchServerUrl")).getPara();
  }

  public String getIconUpdateTime() {
    return ((TextTag) this.handlers.get("IconUpdateTime")).getTarget();
  }

  public String getFileServerUrl() {
    return ((TextTag) this.handlers.get("FileServerUrl")).getTarget();
  }

  public String getFileServerUrlBackup() {
    return ((TextTag) this.handlers.get("FileServerUrl")).getPara();
  }

  public String getAndroidAppVer() {
    return ((TextTag) this.handlers.get("AndroidAppVer")).getTarget();
  }

  public String getAndroidAppDesc() {
    return ((TextTag) this.handlers.get("AndroidAppDesc")).getTarget();
  }

  public String getApServerUrl() {
    return ((TextTag) this.handlers.get("APServerUrl")).getTarget();
  }

  public String getApServerUrlBackup() {
    return ((TextTag) this.handlers.get("APServerUrl")).getPara();
  }

  public String getAndroidNewInfo() {
    return ((TextTag) this.handlers.get("AndroidNewInfo")).getTarget();
  }

  public String getDetailServerUrl() {
    return ((TextTag) this.handlers.get("DetailServerUrl")).getTarget();
  }

  public String getHintServerUrl() {
    return ((TextTag) this.handlers.get("HintServerUrl")).getTarget();
  }

  public String getAppCode() {
    return ((TextTag) this.handlers.get("AppCode")).getTarget();
  }

  public String getTimeStampUrl() {
    return ((TextTag) this.handlers.get("TimeStampUrl")).getTarget();
  }

  public String getTimeStampUrlBackup() {
    return ((TextTag) this.handlers.get("TimeStampUrl")).getPara();
  }

}
