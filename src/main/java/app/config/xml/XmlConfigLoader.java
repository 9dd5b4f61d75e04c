/*
 * Reads an XML asset with a pull parser into a list of CarConfigEntity objects, one for each
 * "item" element, with a null entry for each "array_item" element. loadItemList runs the event
 * loop: attributes of a "factorys" element go into public static fields, and each "item" start tag
 * is handed to parseItem. parseItem reads that item's attributes and child elements and returns at
 * its closing "item" tag, so the outer loop resumes after it. parseItem reads sendDataType and
 * itemIdCache, so a "factorys" element must come before the items it should apply to. Nothing here
 * clears the static fields, so repeated loads overwrite the single values and keep appending to
 * requestDataMap.
 */
package app.config.xml;

import app.car.util.CarInfoUtils;
import app.car.model.CarConfigEntity;
import app.plugin.loader.ThemeManager;
import uart.util.UartUtil;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlConfigLoader {

  /**
   * Request byte groups from the "dataType-requestData" attribute, keyed 0, 1, 2… in the order
   * they were read; keys continue from the current size across calls.
   */
  public static HashMap<Integer,int[]> requestDataMap = new HashMap<>();
  /**
   * Set from hex attributes of the "factorys" element; sendDataType also becomes the default
   * dataType_Send of every item parsed after it.
   */
  public static int requestDataType;
  public static int sendDataType;
  /**
   * Holds only key 0, filled by the first parseItem call with a fresh entity's dataType_What;
   * every later item is given that same value.
   */
  public static HashMap<Integer, Integer> itemIdCache = new HashMap<>();

  /**
   * Set to 1 only when a Front_Radar_Send_ID attribute is present; it is never reset to 0 here.
   */
  public static int frontRadarSendEnabled = 0;
  public static int frontRadarSendId = 0; // 前雷达发送ID
  public static int frontRadarReceiveId = 0; // 前雷达接收ID
  /**
   * Stays at -1 unless the configuration supplies Front_Radar_Receive_Data_ID.
   */
  public static int frontRadarReceiveDataId = -1; // 前雷达接收数据ID
  public static int frontRadarReceiveData = 0; // 前雷达接收数据
  public static int frontRadarReceiveBit = 0; // 前雷达接收比特
  public static int frontRadarUp = 0; // 前雷达上升
  public static String frontRadarSendDataDown = null; // 前雷达下降数据
  public static String frontRadarSendDataUp = null; // 前雷达上升数据

  /**
   * Returns the parsed list, or null if opening or parsing fails at any point, including a bad
   * number inside any item. The asset comes from the given context, while text lookups inside
   * items use the theme manager's context.
   */
  public static ArrayList<CarConfigEntity> loadItemList(Context context, String filePath){
    ArrayList<CarConfigEntity> list = null;
    Context themeContext = ThemeManager.SingletonHolder.instance.getContext();
    // try-with-resources closes the asset stream on both the return path and the exception path.
    try (InputStream inputStream = context.getAssets().open(filePath)) {
      XmlPullParser parser = Xml.newPullParser();
      parser.setInput(inputStream, "UTF-8");
      int eventType = parser.getEventType();
      while (eventType != XmlPullParser.END_DOCUMENT) {
        switch (eventType) {
          // The parser starts on START_DOCUMENT, so the list exists before any tag adds to it or
          // the END_TAG log reads it.
          case XmlPullParser.START_DOCUMENT:
            list = new ArrayList<>();
            break;
          case XmlPullParser.START_TAG:

            // Attribute names are matched with contains rather than equals, so the order of the
            // checks decides which branch a name falls into.
            if ("factorys".equals(parser.getName())) {
              // 获取属性数量
              int attributeCount = parser.getAttributeCount();

              for (int i = 0; i < attributeCount; i++) {
                // 获取属性名称
                String attributeName = parser.getAttributeName(i);
                // 获取属性值
                String attributeValue = parser.getAttributeValue(i);
                // 打印属性名称和属性值
                Log.e("LS123", "name: " + attributeName);
                Log.e("LS123", "value: " + attributeValue);
                // Exact match, so the longer "dataType-requestData" name skips this branch and
                // reaches the next one.
                if ("dataType-request".equals(attributeName)) {
                  requestDataType= UartUtil.parseHexInt(attributeValue);
                }else if(attributeName.contains("dataType-requestData")){
                  Log.e("LS123", "getXMLListFromAssets: "+attributeValue);
                  // Each ";"-separated group becomes one map entry; for example "1,2;3,4" adds
                  // keys n and n+1, where n is the map size before the call.
                  String[] requestGroups = attributeValue.split(";");
                  for(String requestGroup:requestGroups) {
                    requestDataMap.put(requestDataMap.size(),UartUtil.parseCommaInts(requestGroup));
                  }
                }else if(attributeName.contains("dataType-send")){
                  sendDataType = UartUtil.parseHexInt(attributeValue);
                }else if(attributeName.contains("aidl_sending_speed")){
                  // 仅校验数值格式，结果未保存
                  Integer.parseInt(attributeValue);
                } else if (attributeName.contains("Front_Radar_Send_ID")) {
                  // Any send ID attribute turns the front radar send path on, whatever its value.
                  frontRadarSendEnabled = 1;
                  frontRadarSendId = UartUtil.parseHexInt(attributeValue);
                } else if (attributeName.contains("Front_Radar_Send_Data_Down")) {
                  frontRadarSendDataDown = attributeValue;
                }else if (attributeName.contains("Front_Radar_Send_Data_Up")) {
                  frontRadarSendDataUp = attributeValue;
                }  else if (attributeName.contains("Front_Radar_Receive_ID")) {
                  frontRadarReceiveId = UartUtil.parseHexInt(attributeValue);
                } else if (attributeName.contains("Front_Radar_Receive_Data_ID")) {
                  // Must be tested before "Front_Radar_Receive_Data", which is a substring of this
                  // name and would otherwise catch it.
                  frontRadarReceiveDataId = Integer.parseInt(attributeValue);
                } else if (attributeName.contains("Front_Radar_Receive_Data")) {
                  frontRadarReceiveData = Integer.parseInt(attributeValue);
                } else if (attributeName.contains("Front_Radar_Receive_Bit")) {
                  frontRadarReceiveBit = Integer.parseInt(attributeValue);
                } else if (attributeName.contains("Front_Radar_Up")) {
                  frontRadarUp = Integer.parseInt(attributeValue);
                }
              }
            }
            // Adds a null entry so positions in the list still line up with the array entries in
            // the file.
            if ("array_item".equals(parser.getName())) {
              list.add(null);
            }
            // parseItem consumes everything up to this item's end tag, so the outer loop never
            // sees the item's child elements.
            if("item".equals(parser.getName())){
              list.add(parseItem(parser,themeContext));
            }
            break;

          case XmlPullParser.END_TAG:
            // 打印标签和内容
            Log.d("LS123", "END_TAG:" + parser.getName() + "," + list.toString());
            break;
        }
        eventType = parser.next();
      }
      return list;
    } catch (Exception e) {
      Log.d("LS123", "Exception when getListFromXML file=" + filePath, e);
      return null;
    }
  }

  /**
   * Must be called with the parser positioned on an "item" start tag. It leaves the parser on the
   * matching end tag, or at the end of the document if that tag is missing.
   */
  public static CarConfigEntity parseItem(XmlPullParser parser,Context context) throws IOException, XmlPullParserException {
    CarConfigEntity items=new CarConfigEntity();

    // The cache is static, so only the very first item across all loads records its default; the
    // rest copy it.
    if(itemIdCache.size()==0){
      itemIdCache.put(0,items.dataType_What);
    }else{
      items.dataType_What=itemIdCache.get(0);
    }
    // Uses the file-wide send type first, so an item-level "dataType-send" attribute below can
    // override it.
    items.dataType_Send=sendDataType;
    if(parser.getAttributeCount()>=1){
      for (int i = 0; i < parser.getAttributeCount(); i++) {
        if("Features".equals(parser.getAttributeName(i))){
          items.features = Integer.parseInt(parser.getAttributeValue(i));
        }else if(parser.getAttributeName(i).equals("dataType-receive")){
          items.dataType_Receive = UartUtil.parseHexInt(parser.getAttributeValue(i));
        }else if(parser.getAttributeName(i).equals("dataType-send")){
          items.dataType_Send = UartUtil.parseHexInt(parser.getAttributeValue(i));
        }else if(parser.getAttributeName(i).equals("KeyDownType")){
          // Key and send byte lists are ";"-separated hex values.
          items.keyDownType =UartUtil.parseHexBytes(parser.getAttributeValue(i).split(";"));
        }else if(parser.getAttributeName(i).equals("KeyUpType")){
          items.keyUpType =UartUtil.parseHexBytes(parser.getAttributeValue(i).split(";"));
        }else if(parser.getAttributeName(i).equals("SendData")){
          items.sendData =UartUtil.parseHexBytes(parser.getAttributeValue(i).split(";"));
        }else if(parser.getAttributeName(i).equals("SendType")){
          items.sendType =UartUtil.parseIntArray(parser.getAttributeValue(i).split(";"));
        }else if(parser.getAttributeName(i).equals("package")){
          items.packageName =parser.getAttributeValue(i);
        }else if(parser.getAttributeName(i).equals("activity")){
          items.activity =parser.getAttributeValue(i);
        }else if("Bundle_key".equals(parser.getAttributeName(i))) {
          items.bundleKey = parser.getAttributeValue(i);
        }else if("Bundle_int_key".equals(parser.getAttributeName(i))){
          items.bundleIntKeys = parser.getAttributeValue(i).split(";");
        }else if("Bundle_string_value".equals(parser.getAttributeName(i))){
          items.bundleStringValues= parser.getAttributeValue(i).split(";");
        }else if("Bundle_int_value".equals(parser.getAttributeName(i))){
          items.bundleIntValues =UartUtil.parseIntArray(parser.getAttributeValue(i).split(";"));
        }else if("VoiceControlId".equals(parser.getAttributeName(i))){
          items.voiceControlIds =UartUtil.parseIntArray(parser.getAttributeValue(i).split(";"));
        }
      }
    }
    // Depth is recorded, but the loop ends on the first "item" end tag, not on a return to this
    // depth.
    int depth = parser.getDepth();
    while (true) {
      int next = parser.next();
      if (next == XmlPullParser.END_DOCUMENT) {
        return items;
      }
      if (next != XmlPullParser.START_TAG) {
        // Text and other end tags, such as those of child elements, are skipped; only an "item"
        // end tag finishes the item.
        if (next == XmlPullParser.END_TAG && "item".equals(parser.getName())) {
          Log.d("LS123", "END_TAG parserItemInfo:" + items.toString());
          return items;
        } else {
          continue;
        }
      }
      // Checked first, so any child tag whose name contains "Data" is handled here, and the
      // characters after the first four form its index, for example "Data3" gives 3.
      if (parser.getName().contains("Data")) {
        String dataName = parser.getName();
        // Each child branch moves onto the element's text and reads it with getText, so every
        // child must contain text directly.
        parser.next();
        // Text with "0x" is a single match value; otherwise it is a ";"-separated bit list for
        // that data index.
        if(parser.getText().contains("0x")) {
          items.dataMatchValue= UartUtil.parseHexInt(parser.getText());
          items.dataMatchIndex=Integer.parseInt(dataName.substring(4));
        }else {
          int[] bits=UartUtil.parseSemicolonInts(parser.getText());
          int tag=Integer.parseInt(dataName.substring(4));
          // The index array grows by one slot per non-hex Data tag, in document order; for example
          // Data1 then Data5 gives {1, 5}.
          if(items.dataIndexes==null) {
            items.dataIndexes=new int[1];
          }else {
            int[] previous=items.dataIndexes;
            items.dataIndexes=new int[previous.length+1];
            for(int j=0;j<previous.length;j++) {
              items.dataIndexes[j]=previous[j];
            }
          }
          items.dataIndexes[items.dataIndexes.length-1]=tag;
          items.dataBits.put(Integer.parseInt(dataName.substring(4)), bits);
        }
      } else if (parser.getName().equals("Calculation")) {
        parser.next();
        items.calculations=parser.getText().split(",");

      } else if (parser.getName().equals("IsEffective")) {
        // Must come before the contains("Effective") test, which this name would also match.
        parser.next();
        // 仅校验数值格式，结果未保存
        Integer.valueOf(parser.getText());
      }else if(parser.getName().contains("Effective")){
        String dataName = parser.getName();
        parser.next();
        // 仅解析，结果未保存
        UartUtil.parseSemicolonInts(parser.getText());
        // The text and the number after the nine-character "Effective" prefix are parsed but not
        // stored, so a malformed value still aborts the whole load.
        Integer.parseInt(dataName.substring(9));
      }else if(parser.getName().equals("Unit"))
      {
        parser.next();
        items.unit = parser.getText();
      }else if(parser.getName().equals("Start"))
      {
        parser.next();
        items.start = Double.valueOf(parser.getText());
      }else if(parser.getName().equals("Step"))
      {
        parser.next();
        items.step = Double.valueOf(parser.getText());
      }else if(parser.getName().equals("Convert"))
      {
        parser.next();
        items.convert = Integer.valueOf(parser.getText());
      }else if(parser.getName().equals("Step"))
      {
        parser.next();
        items.step = Double.valueOf(parser.getText());
      }else if("entries".equals(parser.getName())) {
        parser.next();
        Log.e("LS123", "parserItemInfo: "+parser.getText() );
        // The split result is only logged and not stored on the item.
        CarInfoUtils.splitValues(context,parser.getText());
      }else if("Units".equals(parser.getName())){
        parser.next();
        items.units = CarInfoUtils.splitValues(context,parser.getText());
      }else if("Starts".equals(parser.getName())){
        parser.next();
        // Values are split with the theme context and converted one by one; any entry that is not
        // a number throws and fails the load.
        String[] numbersStr = CarInfoUtils.splitValues(context,parser.getText());
        double[] numbers = new double[numbersStr.length];
        for (int i = 0; i < numbersStr.length; i++) {
          numbers[i] = Double.valueOf(numbersStr[i]);
        }
        items.starts=numbers;
      }else if("Steps".equals(parser.getName())) {
        parser.next();
        String[] numbersStr = CarInfoUtils.splitValues(context,parser.getText());
        double[] numbers = new double[numbersStr.length];
        for (int i = 0; i < numbersStr.length; i++) {
          numbers[i] = Double.valueOf(numbersStr[i]);
        }
        items.steps=numbers;
      }else if("Converts".equals(parser.getName())){
        parser.next();
        String[] numbersStr = CarInfoUtils.splitValues(context,parser.getText());
        int[] numbers = new int[numbersStr.length];
        for (int i = 0; i < numbersStr.length; i++) {
          numbers[i] = Integer.valueOf(numbersStr[i]);
        }
        items.converts=numbers;
      }else if(parser.getName().contains("unit")){
        // Only lowercase "unit" names reach here, since "Unit", "Units" and "UnitValues" are
        // matched exactly earlier or do not contain lowercase "unit"; "unit2" gives index 2.
        String dataName = parser.getName();
        parser.next();
        // Like the Data tags, "0x" text sets a match value, and any other text sets a bit list for
        // the index.
        if(parser.getText().contains("0x")){
          items.unitMatchValue =UartUtil.parseHexInt(parser.getText());
          items.unitMatchIndex =Integer.parseInt(dataName.substring(4));
        }else{
          items.unitIndex =Integer.parseInt(dataName.substring(4));
          items.unitBits =UartUtil.parseSemicolonInts(parser.getText());
        }
      }else if("entryValues".equals(parser.getName())){
        parser.next();
        String[] numbershex= CarInfoUtils.splitValues(context,parser.getText());
        int[] numbers = new int[numbershex.length];
        for (int i = 0; i < numbershex.length; i++) {
          // An empty element replaces the whole result with a one-element array built from element
          // 1; for example {"", "5"} gives {5}.
          if(numbershex[i].equals("")){
            numbers =new int[]{Integer.parseInt(numbershex[1])};
            break;
          }
          numbers[i] =Integer.parseInt(numbershex[i]);
        }
        items.entryValues = numbers;
      }else if("stateValues".equals(parser.getName())){
        parser.next();
        String[] rest= CarInfoUtils.splitValues(context,parser.getText());
        items.stateValues = rest;
      }else if("UnitValues".equals(parser.getName())){
        parser.next();
        String[] numbershex= CarInfoUtils.splitValues(context,parser.getText());
        int[] numbers = new int[numbershex.length];
        for (int i = 0; i < numbershex.length; i++) {
          if(numbershex[i].equals("")){
            numbers =new int[]{Integer.parseInt(numbershex[1])};
            break;
          }
          numbers[i] =Integer.parseInt(numbershex[i]);
        }
        items.unitValues = numbers;
      }else if("type".equals(parser.getName())){
        parser.next();
        // The "type" child sets commandId, while "datatype" further down sets actionType.
        items.commandId=Integer.parseInt(parser.getText());
      }else if("UpperLimit".equals(parser.getName())){
        parser.next();
        items.upperLimit =Integer.parseInt(parser.getText());
      }else if("LowerLimit".equals(parser.getName())){
        parser.next();
        items.lowerLimit =Integer.parseInt(parser.getText());
      }else if("datatype".equals(parser.getName())){
        parser.next();
        items.actionType =Integer.parseInt(parser.getText());
      } else if("Model".equals(parser.getName())){
        parser.next();
        // Model, Supplier and vehicle lists are comma-separated hex values, unlike the
        // ";"-separated attribute lists.
        items.models =UartUtil.parseHexBytes(parser.getText().split(","));
      } else if("Supplier".equals(parser.getName())){
        parser.next();
        items.suppliers =UartUtil.parseHexBytes(parser.getText().split(","));
      }else if("Ohter".equals(parser.getName())){
        parser.next();
        items.others =UartUtil.copyStrings(parser.getText().split(","));
      }else if("isbnr".equals(parser.getName())){
        parser.next();
        items.lastPosition =Integer.parseInt(parser.getText());
      }else if("vehicle".equals(parser.getName())){
        parser.next();
        items.vehicles =UartUtil.parseHexBytes(parser.getText().split(","));
      }else if("visibility".equals(parser.getName())){
        // The same text sets both visibility and configuredVisibility.
        parser.next();
        items.visibility=Integer.parseInt(parser.getText());
        items.configuredVisibility =Integer.parseInt(parser.getText());
      }
    }
  }

}
