package DorteTro;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * A script of the catalog, read without namespaces so that its unbound xs: and other: prefixes
 * stay part of the attribute names, and with a bare '&' taken as itself: its info (title, other:endpoint, ...), its columns (attr), its
 * inputs and outputs, the values it sets and the operations it pushes, in order.
 */
public class ScriptDefinition {
  public final Map<String, String> info = new LinkedHashMap<String, String>();
  public final List<Map<String, String>> attrs = new ArrayList<Map<String, String>>();
  public final List<Map<String, String>> inputs = new ArrayList<Map<String, String>>();
  public final List<Map<String, String>> outputs = new ArrayList<Map<String, String>>();
  public final Map<String, String> sets = new LinkedHashMap<String, String>();
  public final List<String> ops = new ArrayList<String>();

  /** The script of that name (with its extension) in the catalog, or null. */
  public static ScriptDefinition load(String name) throws ConfigException {
    String text = ScriptCatalog.getBullhornCatalog().getScript(name);
    return text == null ? null : new ScriptDefinition(text);
  }

  public ScriptDefinition(String text) throws ConfigException {
    Element root;
    try {
      DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
      builder.setErrorHandler(null);
      // an '&' that starts no entity reference (as in an endpoint's query) stands for itself
      String xml = text.replaceAll("&(?![A-Za-z]+;|#[0-9]+;|#x[0-9A-Fa-f]+;)", "&amp;");
      root = builder.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
    } catch (Exception e) {
      throw Messages.exception("script", "The script cannot be read: {0}", StringUtils.describe(e));
    }
    NodeList all = root.getElementsByTagName("*");
    for (int i = 0; i < all.getLength(); i++) {
      Element element = (Element) all.item(i);
      String tag = element.getTagName().substring(element.getTagName().indexOf(':') + 1);
      Map<String, String> attributes = attributes(element);
      if (tag.equals("info")) {
        info.putAll(attributes);
      } else if (tag.equals("attr")) {
        attributes.put("name", attributes.get("name").replace("#", ""));
        attrs.add(attributes);
      } else if (tag.equals("input")) {
        inputs.add(attributes);
      } else if (tag.equals("output")) {
        outputs.add(attributes);
      } else if (tag.equals("set")) {
        sets.put(attributes.get("attr"), attributes.get("value"));
      } else if ((tag.equals("push") || tag.equals("call")) && attributes.containsKey("op")) {
        ops.add(attributes.get("op"));
      }
    }
  }

  private static Map<String, String> attributes(Element element) {
    Map<String, String> map = new LinkedHashMap<String, String>();
    NamedNodeMap list = element.getAttributes();
    for (int i = 0; i < list.getLength(); i++) {
      map.put(list.item(i).getNodeName(), list.item(i).getNodeValue());
    }
    return map;
  }

  /** Whether an input or column is marked required (required or xs:required). */
  public static boolean isRequired(Map<String, String> item) {
    return StringUtils.toBoolean(item.get("required"), false) || StringUtils.toBoolean(item.get("xs:required"), false);
  }
}
