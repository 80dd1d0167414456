/*
 * Drives one device's air-quality page, which shows the current reading, a 24-hour line chart, a
 * 30-day column chart and outdoor PM2.5 for the user's city, in either PM2.5 or formaldehyde mode.
 * onCreateView inflates and caches the layout. onActivityCreated wires the toggles, starts
 * setCityName and sends one hour request and one month request through fragment_http. Each HTTP
 * response is turned into statistics kept in shared fields (maxValue, averageValue,
 * percentageValue, maxNumber), and those fields feed the chart and an HTML summary. Every change
 * to a view goes through fHandler, using message codes 2180 to 2185, so views are touched only on
 * the main looper.
 */
package com.syretec;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.velvidex.deviceAir;
import com.velvidex.deviceCityName;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.http.PollingGet;
import com.http.deviceListUnit;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.velterel.ehooxi.AlwaysList;
import com.velterel.ehooxi.MainActivity;
import com.velterel.ehooxi.R;
import com.tool.DateUtil;
import com.tool.LogCat;
import com.tool.PinyinTool;
import com.tool.RoundProgressBar;
import com.tool.RoundProgressBar2;
import com.tool.Smokedisplay;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ColumnChartView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page instance keeps its inflated view, its mode flags and the statistics of the latest
 * response in instance fields, so the hour and month responses write over each other's statistics
 * in whatever order they arrive.
 */
public class AirFragment extends Fragment {
	static String Tag = "AirFragment||";
	private View airView;
	public TextView textdate, textph, cityname, air_text1, temp_text1,
			damp_text1, speed_text1,colortext,smoketext,pm_text;
	public TextView showdatavalue, showdatavalue_onemonth;
	private RoundProgressBar mRoundProgressBar1;
	private RoundProgressBar2 mRoundProgressBar2;
	private ToggleButton mToggleButton;
	ToggleButton switchbtn;
	public TextView textpmorhcho;
	public TextView pageno;
	private BarData mBarData;
	private ColumnChartView chart_bar;
	private LineChart mLineChart;
	private String deviceId = "";
	private int currentNO=0;
	/**
	 * Changed only by mToggleButton's listener. Every URL, threshold, colour band and number
	 * formatter below branches on it.
	 */
	public Boolean ispm25 = false;//初始是甲醛，true是PM2.5
	public Boolean isHumidityAlgorithm = false;//初始是关闭湿度算法
	/**
	 * Holds the last instance built by getInstance and is replaced on every call.
	 */
	private static AirFragment fragment = null;
	public Activity mActivity,context;
	public LayoutInflater inflater;
	/**
	 * Statistics of the most recent response. onSuccess recomputes them before each chart and
	 * prompt that reads them.
	 */
	double averageValue;
	double maxValue;
	double totalValue;
	double percentageValue;
	AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Maximum returned by listUnit for the latest response. It sets the line chart's Y-axis
	 * ceiling and picks the PM2.5 number format.
	 */
	public double pmvaluemax = 0;
	/**
	 * Parses chart responses. getLineData and generateColumnData read its arrays after onSuccess
	 * has passed it the response.
	 */
	deviceListUnit listUnit = new deviceListUnit();
	/**
	 * Index into the response's value array of the largest reading. Ties go to the last such
	 * index, and index 0 is the newest point.
	 */
	int maxNumber = 0;
	String maxTime = "";
	String maxData = "";
	private RelativeLayout relativeairbar;
	private RelativeLayout relativeairbar_hcho;
	RelativeLayout relativelayoutvalue;
	TextView switchbtn_text;
	/**
	 * Opening and closing font tags used by the join*Prompt helpers, so that Html.fromHtml colours
	 * the prompt text.
	 */
	String greenColorHead = "<font color=\"#388163\">";
	String yellowColorHead = "<font color=\"#EAED22\">";
	String redColorHead = "<font color=\"#dc0909\">";
	String colorTail = "</font>";
	/**
	 * Set in onSuccess to 200 in PM2.5 mode and 0.1 in formaldehyde mode. strForPrompt relies on
	 * that having happened first.
	 */
	double safeValue = 0;
	public Boolean is = false;
	TextView hourprompt_text,monthprompt_text;
	//数据标准，PM2.5 200，甲醛0.1
	
	public AirFragment() {
	}
	/**
	 * Keeps the values only until the instance is re-created. onCreate reloads both from the
	 * arguments Bundle.
	 */
	public AirFragment(String tagStr,int i) {
		this.deviceId = tagStr;
		this.currentNO = i;

	}
	/**
	 * Puts the device id and page number in the arguments as well. After a re-creation the
	 * framework calls the no-argument constructor and restores only the Bundle.
	 */
	public static AirFragment getInstance(String tagStr,int i) {
		LogCat.logD(Tag, tagStr+"&&&&&&&&&&"+i);
		fragment = new AirFragment(tagStr,i);
		Bundle data = new Bundle();
		data.putString("deviceId", tagStr);
		data.putInt("num", i);
		fragment.setArguments(data);
		return fragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is null unless the instance came from getInstance or had setArguments
		// called on it, so other construction paths fail here.
		this.deviceId = getArguments().getString("deviceId");
		this.currentNO = getArguments().getInt("num");
	}

	private final int FP = ViewGroup.LayoutParams.FILL_PARENT;
	private final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	public String PM = "",HCHO = "";
	List<HashMap<String, Object>> dlastvaluelist = new ArrayList<HashMap<String, Object>>();

	public int limit = 48;
	private final int DEFAULT_DATA = 0;
	private final int SUBCOLUMNS_DATA = 1;
	private final int STACKED_DATA = 2;
	private final int NEGATIVE_SUBCOLUMNS_DATA = 3;
	private final int NEGATIVE_STACKED_DATA = 4;

	private boolean hasAxes = true;
	private boolean hasAxesNames = true;
	private boolean hasLabels = false;
	private boolean hasLabelForSelected = false;
	private int dataType = DEFAULT_DATA;
	private int numberOfLines = 1;
	private int maxNumberOfLines = 1;
	private int numberOfPoints = 10;

	float[][] randomNumbersTab = new float[maxNumberOfLines][numberOfPoints];
	double startValue = 0;
	double K1 = 1.2;
	double K2 = 0.5;
	double weight = .3;//权值
	/**
	 * Keeps the initial zoom and scroll of the line chart to the first hour response, so later
	 * reloads do not zoom in again.
	 */
	private boolean isSetzoom = false;
	
	/**
	 * Keys are "lastpm" plus the device id and values are the last shown PM string, so pages for
	 * different devices keep separate entries.
	 */
	private HashMap<String, Object> map = new HashMap<String, Object>();
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// isNoShow is true when this device id appears, ignoring case, in
		// AlwaysList.isNoShowPmDeviceIdList. It has to be set before the toggle background is
		// chosen and before the requests go out.
		if(AlwaysList.isNoShowPmDeviceIdList.size()== 0){
			isNoShow = false;
		}
		for(int j = 0; j < AlwaysList.isNoShowPmDeviceIdList.size(); j++){
			if(deviceId.equalsIgnoreCase(AlwaysList.isNoShowPmDeviceIdList.get(j))){
				isNoShow = true;
			}
		}
		
		// getView() returns airView here because onCreateView has already run.
		mToggleButton = (ToggleButton) getView().findViewById(R.id.tglSound);
		
		if(isNoShow){
			mToggleButton.setBackgroundResource(R.drawable.butn_close_pm);
		}else{
			mToggleButton.setBackgroundResource(R.drawable.butn_close);
		}
		mToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			// 当按钮改变状态时触发
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// For a device in the no-show list, the toggle only changes its background when
				// checked; the mode, the city text and the charts stay as they are.
				if(isNoShow){
					if (isChecked) {
						mToggleButton
								.setBackgroundResource(R.drawable.butn_close_pm);
					}
				}else{
					if (isChecked) {
						mToggleButton
								.setBackgroundResource(R.drawable.butn_close);
						//甲醛
					} else {
						//PM2.5
						mToggleButton
								.setBackgroundResource(R.drawable.butn_open);
					}
					// Checked means formaldehyde and unchecked means PM2.5.
					if (isChecked) {
						ispm25 = false;
					} else {
						ispm25 = true;
					}
					// Refreshes the city text for the new mode and then posts 2182 to reload both
					// charts and swap the layouts. Message 2182 runs later on the main looper,
					// after this listener has returned.
					setCityName();
					Message msg = new Message();
					msg.obj = deviceId;
					msg.what = 2182;
					fHandler.sendMessage(msg);
				}
				
				
			}
		});
		
		setCityName();
		
		
		// While ispm25 keeps its initial false, the formaldehyde branch runs. Its URLs add the
		// HCHO flag and decimal=3, which match the three-decimal formatters used in that mode.
		if(ispm25){
			if(!isNoShow){
				this.fragment_http(AlwaysList.httpHeadUrl
						+ "/webApi/index.php/getArray?devId="
						+ this.deviceId.toString()
						+ "&count=48&span=1&unit=hh&continuity=0&decimal=0",
						"hour");
				this.fragment_http(AlwaysList.httpHeadUrl
						+ "/webApi/index.php/getArray?devId="
						+ this.deviceId.toString() + "&count=" + 30 + "&span="
						+ 1 + "&unit=d&continuity=0&decimal=0", "month");
			}
		}else{
			this.fragment_http(AlwaysList.httpHeadUrl
					+ "/webApi/index.php/getArray?devId="
					+ this.deviceId.toString() + "&count=48&span=1&unit=hh&continuity=0&HCHO&decimal=3",
					"hour");
			this.fragment_http(AlwaysList.httpHeadUrl
					+ "/webApi/index.php/getArray?devId="
					+ this.deviceId.toString() + "&count=" + 30 + "&span="
					+ 1 + "&unit=d&continuity=0&HCHO&decimal=3", "month");
		}

		mLineChart = (LineChart) getView().findViewById(R.id.chart_line);
		// Claims horizontal drags for the chart, so the parent does not take them, and gives
		// vertical drags back to the parent.
		mLineChart.setOnTouchListener(new View.OnTouchListener(){
			float x1 = 0,x2 = 0,y1 = 0,y2 = 0;
			boolean ismove = false;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ViewGroup viewGroup = (ViewGroup) v.getParent();  
				//垂直左右滑动 ，分两次进行拦截，事件分发传递的是Action_Down-ACTION_UP，没有达到效果，用ismove标记进行控制
			if(event.getAction() == MotionEvent.ACTION_DOWN){//当手指第一次点击屏幕时
				x1 = event.getX();
				y1 = event.getY();
				ismove = true;
				viewGroup.requestDisallowInterceptTouchEvent(true);  
			}
			if(event.getAction() == MotionEvent.ACTION_MOVE){ //当手指滑动时
				x2 = event.getX();
				y2 = event.getY();
				// Distances on each axis from the touch-down point. For example, down at (100,200)
				// and a move to (160,220) gives xl 60 and yl 20, which counts as a horizontal
				// drag.
				float xl = Math.abs(Math.abs(x1) - Math.abs(x2));
				float yl = Math.abs(Math.abs(y1) - Math.abs(y2));
				// An equal distance counts as horizontal. The parent is blocked only while ismove
				// shows that a DOWN came before this event.
				if(xl > yl || xl == yl){
					if(ismove){
						viewGroup.requestDisallowInterceptTouchEvent(true); 
					}
				}else{
					viewGroup.requestDisallowInterceptTouchEvent(false);
				}
			}
			if(event.getAction() == MotionEvent.ACTION_UP
					||event.getAction() == MotionEvent.ACTION_CANCEL){ //当手指离开屏幕时
				ismove = false;
			}
			// Returning false leaves the event unconsumed, so the chart's own drag handling still
			// gets it.
			return false;
			}});
		
		chart_bar = (ColumnChartView) getView().findViewById(
				R.id.chart_bar);

		// The choice is stored only. Case 2185 reads it when picking which PM value to show.
		switchbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					isHumidityAlgorithm = true;
				}else{
					isHumidityAlgorithm = false;
				}
			}
		});
		 
		 }
	Smokedisplay smokedisplay = new Smokedisplay();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			// A View can have only one parent, so the cached view is detached from its old
			// container before it is returned again. initView runs only on the first inflation.
			if (airView != null) {
				ViewGroup parent = (ViewGroup) airView.getParent();
				if (parent != null) {
					parent.removeView(airView);
				}		
			} else {
				airView = inflater.inflate(R.layout.pager0, container, false);		
				initView(airView);	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		 // context is refreshed on every call, because the fragment may now be attached to a
		 // different activity.
		 context = getActivity();
		 return airView;
	}

	String currentCity = "",currentPm25 = "",currentError = "",errorCityMsg = "",errorPm25Msg = "";
	/**
	 * Runs on a worker thread because PollingGet.sendGet blocks. The result reaches the views only
	 * through tosetpollute and fHandler.
	 */
	public void setCityName(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					LogCat.logD(Tag,"AlwaysList.devicecityname.size()=="+ AlwaysList.devicecityname.size());
					// Other pages' threads and MainActivity's task clear and fill the list too.
					synchronized (AlwaysList.devicecityname) {
						// Only the last entry's values are kept, because each pass of the loop
						// overwrites currentPm25 and currentCity.
						for (int i = 0; i < AlwaysList.devicecityname.size(); i++) {
							currentPm25 = AlwaysList.devicecityname.get(i).getPm25();
							currentCity = AlwaysList.devicecityname.get(i).getCityName();
						}
					}
					// A cached value that is missing or the text "null" clears the cache and
					// triggers a fresh fetch. Otherwise the cached value is used, and currentError
					// keeps whatever an earlier call on this instance stored, which starts as "".
					if (currentPm25.equals("") || currentPm25.equals("null")
							|| currentPm25 == null) {
						AlwaysList.devicecityname.clear();

						// 获取不到PM2.5

						currentCity = MainActivity.currentCity.replace("市", "");
						PinyinTool tool = new PinyinTool();
						String pinyin = tool.toPinYin(currentCity, "",
								PinyinTool.Type.LOWERCASE);
						try {
							String pm25json;
							pm25json = new PollingGet().sendGet(
									AlwaysList.httpHeadUrl
									+ "/webApi/getPm25?deviceId="
									+ deviceId + "&cityPy=" + pinyin);
							JSONObject dataJson = new JSONObject(pm25json);
							currentPm25 = dataJson.getString("pm25");
							currentError = dataJson.getString("error");
						} catch (Exception e) {
							e.printStackTrace();
							// not "" or "null", which tosetpollute and case 2183 read as no error
							currentError = "fail";
						}
						// Caches the result even when the fetch failed, so other pages reading
						// devicecityname skip the request if a PM2.5 value was obtained.
						deviceCityName cityname = new deviceCityName();
						cityname.setCityName(currentCity);
						cityname.setPm25(currentPm25);
						AlwaysList.devicecityname.add(cityname);
					}
					tosetpollute(currentPm25, currentCity, currentError);
					
				} catch (Exception e) {
					e.printStackTrace();
			
				}
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		isResume = true;
		super.onResume();
	}
	private boolean isResume = false;

	@Override
	public void onPause() {
		super.onPause();
	}
	// 获取网页
	public void fragment_http(String url, final String time) {
		
		// Sends an authenticated GET request and hands the body to onSuccess. The argument time is
		// "hour" or "month" and chooses which chart and prompt get updated.
		RequestParams params = new RequestParams();
		LogCat.logD(Tag, "这是画折线图=" + url);
		AlwaysList list = new AlwaysList();
		String head = list
				.getBasic(AlwaysList.user_name, AlwaysList.user_password);
		// The header is built by AlwaysList.getBasic from the stored user name and password and is
		// added to the client shared by every request of this page.
		client.addHeader("Authorization", head);
		client.get(url, params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				LogCat.logD(Tag, "失败" + url);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					// This runs before the statistics, and showLineChart uses the result as its
					// axis ceiling.
					pmvaluemax = listUnit.getjsonMaxvalueForLine(responseString);

					try {
						// averageValue and percentageValue are not reset here. If the array is
						// empty, get(0) throws, the inner catch absorbs it, and they keep the
						// previous response's values.
						maxNumber = 0;
						maxValue = 0.0;
						maxTime = "";
						maxData = "";
						totalValue = 0.0;
						int isNotNullNumber = 0;
						int safeNumber = 0;
						JSONObject dataListJson = new JSONObject(responseString);
						JSONArray dataList = dataListJson.getJSONArray("value");	
						// Threshold for the pass rate and the over-limit prompt: 200 for PM2.5 and
						// 0.1 for formaldehyde.
						if (ispm25) {
							safeValue = 200;
						}else{
							safeValue = 0.1;

						}
					
						// The running maximum starts at the first element, with "null" read as 0,
						// so a first element of null still lets a later reading of 0 win the
						// comparison below.
						String first = dataList.get(0).toString(); 
						if(first.equals("null")){
							first = "0";
						}
						
						maxValue = Double.valueOf(first);
					
						for (int i = 0; i < dataList.length(); i++) {
						
							String temp = dataList.get(i).toString();
							// A "null" entry counts as 0 toward totalValue but is left out of
							// isNotNullNumber, so gaps do not lower the average.
							if(temp.equalsIgnoreCase("null")){
								temp = "0";
							}else{
								isNotNullNumber = isNotNullNumber + 1;
							}
							double current = 0;
							try {
								current = Double.valueOf(temp);
							} catch (Exception e) {
								e.printStackTrace();
							}
						
							totalValue = totalValue + current;

							// Using <= lets later equal values take over. For [0.05, 0.08, 0.08],
							// maxNumber becomes 2.
							if (maxValue <= current) {
								maxValue = current;
								maxNumber = i;
							} 

							// Zero and negative readings never count as passing. With 40 non-null
							// values of which 30 lie in (0, 0.1], the pass rate is 30/40*100 =
							// 75.0.
							if (current > 0 && current <= safeValue) {
								safeNumber = safeNumber + 1;
							}

						}
						// When every entry is null, the average is reported as 0 and the pass rate
						// as 100.
						if (isNotNullNumber != 0) {
							averageValue = totalValue / isNotNullNumber;
							percentageValue = (float) (safeNumber)
									/ (isNotNullNumber) * 100;
							
						} else {
							averageValue = 0.0;
							percentageValue = 100.0;
						}
						// Rounds half-up to 3 decimals for the average and to 2 for the rate. For
						// example, 2.0 total over 40 readings gives 0.05, and 75.0 stays 75.0.
						BigDecimal averageValueBD = new BigDecimal(averageValue);
						averageValue = averageValueBD.setScale(3,
								BigDecimal.ROUND_HALF_UP).doubleValue();
						BigDecimal percentageValueBD = new BigDecimal(
								percentageValue);
						percentageValue = percentageValueBD.setScale(2,
								BigDecimal.ROUND_HALF_UP).doubleValue();
						
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					String airName;
					if(ispm25){
						airName = "pm2.5";
					}else{
						airName = "甲醛";
					}
					// Here and in the month branch, the chart and prompt code read the statistics
					// computed just above in this same callback.
					if (time.equals("hour")) {
						
						// The number of half-hour points to plot. getLineData needs it to be
						// larger than maxNumber.
						int count = listUnit.reverseStringArray.length - listUnit.datedel;
						LineData mLineData = getLineData(count);
						showLineChart(mLineChart, mLineData,
								Color.rgb(114, 188, 223), pmvaluemax);
						if (!isSetzoom) {
							// Integer division, so 48 points give an X zoom factor of 8, about six
							// points per screen. The chart then scrolls to the newest point at the
							// right.
							int f = count / 6;

							mLineChart.zoom(f, 0, 0, 0);
							mLineChart.moveViewToX(count);
							mLineChart.setDragOffsetX(20f);
							isSetzoom = true;
						}
						LogCat.logD(Tag, deviceId
								+ " hour maxValue is " + maxValue);
						LogCat.logD(Tag, deviceId
								+ " hour maxValue number is " + maxNumber);
						LogCat.logD(Tag, deviceId
								+ " hour maxTime number is " + maxTime);
						Message msg = new Message();
						// The prompt is HTML, which the handler renders in hourprompt_text.
						msg.obj = strForPrompt("24小时内", airName);
						msg.what = 2180;
						fHandler.sendMessage(msg);

					} else if (time.equals("month")) {
						// Reads at least 30 entries from listUnit.reverseStringArray, and each one
						// must parse as a number. Otherwise the exception lands in the outer catch
						// and neither the chart nor the month prompt is updated.
						generateColumnData();
						LogCat.logD(Tag, deviceId
								+ " month maxValue is " + maxValue);
						LogCat.logD(Tag, deviceId
								+ " month maxValue number is " + maxNumber);
						LogCat.logD(Tag, deviceId
								+ " month maxData number is " + maxData);
						Message msg = new Message();
						msg.obj = msg.obj = strForPrompt("30天内", airName);
						msg.what = 2181;
						fHandler.sendMessage(msg);
					}
					

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}
	boolean isNoShow = false;
	/**
	 * Builds three lines: the maximum, the average and the pass rate. PM2.5 values are coloured by
	 * band, and formaldehyde values are marked red when over safeValue (with the percentage over
	 * it) or green when within it.
	 */
	public String strForPrompt(String time,String airName){
		String maxPrompt,averagePrompt,ratePrompt;
		if (ispm25) {
			maxPrompt = time+ airName+"最大值是:"
					+ comparePm25ForDou(maxValue) + " "
					+ comparePm25ForStr(maxValue);
			averagePrompt = time+airName+"平均值是:" + comparePm25ForDou(averageValue)
					+ " " + comparePm25ForStr(averageValue);
			ratePrompt = "";
        } else {

			// The excess is (value - safeValue) / safeValue * 100, rounded to a whole number. For
			// example, a maximum of 0.15 against 0.1 gives "超标50%".
			if (maxValue > safeValue) {
				maxPrompt = time+airName+"最大值是:"
						+ joinRedPrompt(maxValue)
						+ " 超标"
						+ joinRedPrompt(String.format(
								"%.0f",
								(((float) (maxValue) - safeValue) / (float) safeValue) * 100)
								.toString()) + "%";

			} else {
				maxPrompt = time+airName+"最大值是:"
						+ joinGreenPrompt(maxValue) + " 达标";
			}
			if (averageValue > safeValue) {
				averagePrompt = time+ airName +"平均值是:"
						+ joinRedPrompt(averageValue)
						+ " 超标"
						+ joinRedPrompt(String.format(
								"%.0f",
								(((float) (averageValue) - safeValue) / (float) safeValue) * 100)
								.toString()) + "%";
			} else {
				averagePrompt = time+ airName +"平均值是:"
						+ joinGreenPrompt(averageValue) + " 达标";
			}
			
			// percentageValue has already been rounded to two decimals in onSuccess.
			ratePrompt = time+airName+"达标率"
					+ joinYellowPrompt((percentageValue)) + "%";
			}
        // The lines are joined with <br> because the handler renders the prompt with
        // Html.fromHtml. ratePrompt is empty in PM2.5 mode.
        return maxPrompt + "<br>" + averagePrompt  + "<br>" + ratePrompt ;

        }
	

	/**
	 * Wraps the number in a font tag coloured by PM2.5 band. The upper bounds are inclusive, so
	 * exactly 50 is still in the first (green) band.
	 */
	public String comparePm25ForDou(double dou) {

		String pmcolor = "";

		if (dou <= 50) {
			pmcolor = "#64AD41";
		} else if (dou <= 100) {
			pmcolor = "#E2E24C";
		} else if (dou <= 150) {
			pmcolor = "#D8760F";
		} else if (dou <= 200) {
			pmcolor = "#CA120A";
		} else if (dou <= 300) {
			pmcolor = "#811A45";
		} else if (dou > 300) {
			pmcolor = "#440723";
		}

		String ctext = "<font color=\"" + pmcolor + "\">" + dou + "</font>";

		return ctext;
	}

	/**
	 * Uses the same inclusive bands as comparePm25ForDou but returns the band's name in place of
	 * the number, so the two can sit side by side in one prompt.
	 */
	public String comparePm25ForStr(double dou) {
		String state = "";
		String pmcolor = "";
		if (dou <= 50) {

			state = "优";
			pmcolor = "#64AD41";
		} else if (dou <= 100) {
			state = "良";
			pmcolor = "#E2E24C";
		} else if (dou <= 150) {
			state = "轻度污染";
			pmcolor = "#D8760F";
		} else if (dou <= 200) {
			state = "中度污染";
			pmcolor = "#CA120A";
		} else if (dou <= 300) {
			state = "重度污染";
			pmcolor = "#811A45";
		} else if (dou > 300) {
			state = "严重污染";
			pmcolor = "#440723";
		}

		String ctext = "<font color=\"" + pmcolor + "\">" + state + "</font>";

		return ctext;
	}

	/**
	 * The str argument is concatenated with +, so a double is written in Java's default form, for
	 * example 0.05.
	 */
	public String joinGreenPrompt(Object str) {
		return greenColorHead + str + colorTail;
	}

	public String joinYellowPrompt(Object str) {
		return yellowColorHead + str + colorTail;
	}

	public String joinRedPrompt(Object str) {
		return redColorHead + str + colorTail;
	}

	/**
	 * Must run before onActivityCreated, which sets a listener on switchbtn and sets text on the
	 * other views.
	 */
	private void initView(View view) {

		textdate = (TextView) view.findViewById(R.id.textdate);
		textph = (TextView) view.findViewById(R.id.textph);
		textpmorhcho = (TextView) view.findViewById(R.id.textpmorhcho);

		cityname = (TextView) view.findViewById(R.id.cityname);
		air_text1 = (TextView) view.findViewById(R.id.air_text1);
		temp_text1 = (TextView) view.findViewById(R.id.temp_text1);
		damp_text1 = (TextView) view.findViewById(R.id.damp_text1);
		speed_text1 = (TextView) view.findViewById(R.id.speed_text1);
		colortext = (TextView) view.findViewById(R.id.colortext);
		smoketext = (TextView) view.findViewById(R.id.smoketext);
		showdatavalue = (TextView) view.findViewById(R.id.showdatavalue);
		showdatavalue_onemonth = (TextView) view
				.findViewById(R.id.showdatavalue_onemonth);

		mRoundProgressBar1 = (RoundProgressBar) view
				.findViewById(R.id.roundProgressBar1);
		mRoundProgressBar2 = (RoundProgressBar2) view
				.findViewById(R.id.roundProgressBar2);
		pm_text = (TextView) view.findViewById(R.id.pm_text);
		relativeairbar = (RelativeLayout) view.findViewById(R.id.relativeairbar);
		relativeairbar_hcho = (RelativeLayout) view.findViewById(R.id.relativeairbar_hcho);
		switchbtn = (ToggleButton) view.findViewById(R.id.switchbtn);
        switchbtn_text = (TextView) view.findViewById(R.id.switchbtn_text);
        hourprompt_text = (TextView) view.findViewById(R.id.hourprompt_text);
        monthprompt_text = (TextView) view.findViewById(R.id.monthprompt_text);
		
	}
	
	public class TomorrowThread extends Thread {
	}

	/*
	 * 生成30天柱状图
	 */
	private void generateColumnData() {

		// Column i takes reverseStringArray[i]. maxData's lookup below treats index 0 as today, so
		// the dates run back one day per index.
		int numSubcolumns = 1;
		int numColumns = 30;
		List<Column> columns = new ArrayList<Column>();
		List<SubcolumnValue> values;
		List<AxisValue> axisValues = new ArrayList<AxisValue>();

		for (int i = 0; i < numColumns; ++i) {

			values = new ArrayList<SubcolumnValue>();
			for (int j = 0; j < numSubcolumns; ++j) {

				// Values are cast to float for the chart. A non-numeric entry throws here.
				float mpollutepm = (float) Double.valueOf(
						listUnit.reverseStringArray[i]).doubleValue();

				// Formaldehyde mode keeps this single yellow for every column. Only PM2.5 mode
				// colours by band, and there the upper bounds are exclusive, so exactly 50 is
				// yellow here.
				String pmcolor = "#E2E24C";
				if (ispm25) {
					if (mpollutepm < 0) {
						pmcolor = "#555757";
					} else if (mpollutepm < 50) {
						pmcolor = "#64AD41";
					} else if (mpollutepm < 100) {
						pmcolor = "#E2E24C";
					} else if (mpollutepm < 150) {
						pmcolor = "#D8760F";
					} else if (mpollutepm < 200) {
						pmcolor = "#CA120A";
					} else if (mpollutepm < 300) {
						pmcolor = "#811A45";
					} else if (mpollutepm < 500) {
						pmcolor = "#440723";
					} else {
						pmcolor = "#555757";
					}

				} 

				int color = Color.parseColor(pmcolor);
				// The colour is chosen before clamping, so a negative PM2.5 reading is drawn as a
				// grey column of height 0.
				if (mpollutepm < 0) {
					mpollutepm = 0;
				}
				
				values.add(new SubcolumnValue(mpollutepm, color));

			}

			Column column = new Column(values);
			column.setHasLabels(hasLabels);
			column.setHasLabelsOnlyForSelected(hasLabelForSelected);
		      
			
			columns.add(column);
		}

		Date cdate = new Date(System.currentTimeMillis());
		Date[] array = new Date[numColumns];
		// array[0] is today and array[29] is 29 days ago. Labels are added from the oldest date to
		// today.
		for (int z = 0; z < numColumns; z++) {
			array[z] = cdate;
			cdate = DateUtil.subDays(cdate, 1);
		}
		for (int m = numColumns - 1; m >= 0; m--) {
			SimpleDateFormat t = new SimpleDateFormat("MM/dd");

			String showt = t.format(array[m]);
			// Axis values run from 1 for the oldest day to 30 for today, with each label in MM/dd
			// form.
			axisValues.add(new AxisValue(numColumns - m).setLabel(showt));

		}
		SimpleDateFormat tempTemplate = new SimpleDateFormat("MM/dd");
		// maxNumber comes from the month response that is being drawn. For example, 3 gives the
		// date three days before today.
		maxData = tempTemplate.format(array[maxNumber]);
		ColumnChartData cdata = new ColumnChartData(columns);

		if (hasAxes) {
			Axis axisX = new Axis(axisValues);
			Axis axisY = new Axis().setHasLines(true);
			if (hasAxesNames) {

				axisX.setName(" ");
				axisX.setMaxLabelChars(9);
				axisY.setMaxLabelChars(2);
				axisY.setName(" ");
				axisX.setTextColor(Color.parseColor("#388163"));

				axisY.setTextColor(Color.parseColor("#FFFFFF"));

			}

			cdata.setAxisXBottom(axisX);
			cdata.setAxisYLeft(axisY);
		} else {

			cdata.setAxisXBottom(null);
			cdata.setAxisYLeft(null);
		}

		chart_bar.setZoomType(ZoomType.HORIZONTAL);
		chart_bar.setZoomEnabled(false);
		chart_bar.setValueTouchEnabled(false);
		chart_bar.setColumnChartData(cdata);
		// Adds headroom above the tallest column. In PM2.5 mode a top of 120 becomes 130, and 495
		// becomes 505 and then 555 because it has passed 500. In formaldehyde mode the top gains
		// 0.01.
		Viewport v = new Viewport(chart_bar.getMaximumViewport());
		if (ispm25) {
			v.top = v.top + 10f;
			if (v.top > 500) {
				v.top = v.top + 50f;
			}
		} else {

			v.top = (float) (v.top + 0.01);

		}
		// 设置(PM2.5显示视图大小)
		chart_bar.setMaximumViewport(v);

		chart_bar.setCurrentViewport(v);

	}

	/**
	 * Applies style, axes and data on every call. maxValue here is pmvaluemax, which sets the Y
	 * ceiling, and the same chart object is reused across mode switches.
	 */
	private void showLineChart(LineChart lineChart, LineData lineData,
			int color, double maxValue) {

		lineChart.setDrawBorders(false);
		lineChart.setDescription("");
		lineChart.setNoDataTextDescription("You need to provide data for the chart.");
		lineChart.setDrawGridBackground(false);
		lineChart.setGridBackgroundColor(-1);
        lineChart.setTouchEnabled(true);
		lineChart.setDragEnabled(true);//设置是否禁止滑动事件 默认为true,false则关闭拖动手势
		lineChart.setScaleEnabled(false);//只能缩放Entry(改坐标轴默认的缩放):X轴/Y轴
		lineChart.setPinchZoom(false);// 设置x轴和y轴能否同时缩放。默认是否 
		lineChart.setBackgroundColor(0x00FFFFFF);//设置图表的背景色

		lineChart.setScaleYEnabled(false);//Y轴的缩放关闭
		
		XAxis xAxis = lineChart.getXAxis();//得到当前的x轴


		xAxis.setDrawAxisLine(false);

		xAxis.setDrawLabels(true);//设置是否绘制x轴的刻度值 默认为true
		xAxis.setSpaceBetweenLabels(5);//设置刻度点之间间隔的标签个数
		xAxis.setTextColor(Color.parseColor("#388163"));//设置x轴刻度点的文字颜色
		LimitLine xLimitLine = new LimitLine(0.1f, "甲醛安全值"); // 这里有(x轴值,文本)构造器
		xLimitLine.setLineColor(Color.parseColor("#EAED22"));
		xLimitLine.setTextColor(0xFFFF0000);
		xLimitLine.setTextSize(10f);
		xLimitLine.setLineWidth(1f);
        
		YAxis yAxis = lineChart.getAxisLeft();//得到当前的y轴
        
		// PM2.5 mode uses one decimal when pmvaluemax is 0 and whole numbers otherwise.
		// Formaldehyde mode always uses three decimals, so 0.0834 shows as 0.083.
		yAxis.setValueFormatter(new YAxisValueFormatter() { 
			@Override
            public String getFormattedValue(float value, YAxis yAxis) { 
                DecimalFormat fnum_int = new DecimalFormat("##0");
                DecimalFormat fnum_float = new DecimalFormat("##0.0");
                DecimalFormat fnum_double = new DecimalFormat("##0.000");
                return ispm25?(pmvaluemax == 0.0?fnum_float.format(value).toString():fnum_int.format(value).toString()):fnum_double.format(value).toString(); 
            } 
        }); // 设置y轴显示数值
		lineChart.setAutoScaleMinMaxEnabled(true);

		lineChart.getAxisRight().setEnabled(false);// 隐藏右y轴
		lineChart.getAxisLeft().setEnabled(false);//这行移除左Y轴无效果，原因未知
		yAxis.setDrawGridLines(false);//设置 Y 轴方向是否绘制网格线
		
		// The 0.1 limit line is added only in formaldehyde mode. The PM2.5 branch removes it
		// because the line would otherwise stay on the reused chart after the mode is switched.
		if (!ispm25) {
			yAxis.addLimitLine(xLimitLine);

			// A maximum of 0.15 puts the ceiling at 0.26. In PM2.5 mode a maximum of 120 puts it
			// at 170.11.
			yAxis.setAxisMaxValue((float) maxValue + 0.11f);

			 
		 }else{

			yAxis.removeAllLimitLines();
			yAxis.setAxisMaxValue((float) maxValue + 50.11f);
		    
		 }

		//条目排版规则
		Legend mLegend = lineChart.getLegend();//对应左下角的标签
		mLegend.setForm(Legend.LegendForm.CIRCLE);
		mLegend.setFormSize(6f);
		mLegend.setTextColor(Color.BLACK);
		mLegend.setEnabled(false);//把标签关掉， 以下无效
		//动画效果
		lineChart.setData(lineData);
		lineChart.animateX(1000);
	}

	// 设置X轴的刻度和Y轴的刻度（数据），然后生成折线图画出折线图
	private LineData getLineData(int count) {// 返回值类型为 LineData
		ArrayList<String> xValues = new ArrayList<String>();// x轴刻度的集合
		Date cdate = new Date(System.currentTimeMillis());
		
		Date[] array = new Date[count];
		// array[z] is z half-hours before now, so with count 48 the labels run from 23.5 hours ago
		// up to now.
		for (int z = 0; z < count; z++) {
			array[z] = cdate;
			cdate = DateUtil.subMinutes(cdate, 30);
		}
		for (int i = count - 1; i >= 0; i--) {
			SimpleDateFormat t = new SimpleDateFormat("MM/dd HH:mm");
			String showt = t.format(array[i]);
			xValues.add(showt.toString()); // 刻度
		}
		// Response index 0 is the newest point, which sits at the last label. With count 48 and
		// maxNumber 5, index 42 is read, two and a half hours before now.
		maxTime = xValues.get(count - maxNumber - 1);
		// 初始化 Y 轴上的点
		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		// The X index keeps counting across data sets, so the segments in arrayDataList sit one
		// after another on a single time axis.
		int start = 0;
		for (int z = 0; z < listUnit.arrayDataList.size(); z++) {
			ArrayList<Entry> yVals = new ArrayList<Entry>();
			String[] e = listUnit.arrayDataList.get(z);
			for (int c = 0; c < e.length; c++) {
				String val = e[c].toString();
				// Negative readings and the half-hours without one ("null") are plotted as 0.
				if (val.equals("null") || Double.parseDouble(val) < 0) {
					val = "0.0";
				}
				yVals.add(new Entry(Float.parseFloat(val), start)); // 将值添加到 Y 轴上的点
				start++;

			}

			LineDataSet set = new LineDataSet(yVals, "DataSet " + (z + 1));
			set.setLineWidth(2.5f);
			set.setCircleSize(4f);
			// A segment whose first value is "null" is drawn fully transparent, which leaves a
			// visible gap in the line.
			if(e[0].toString().equals("null")){
				set.setColor(Color.TRANSPARENT);
				set.setCircleColor(Color.TRANSPARENT);
				set.setLineWidth(1.75f);
				set.setCircleSize(0f);
				set.setCircleColor(Color.TRANSPARENT);
				set.setHighLightColor(Color.TRANSPARENT);
				set.setDrawFilled(true);
				Color.parseColor("#3b8d6c");
				set.setFillColor(Color.TRANSPARENT);//设置填充颜色;
				set.setDrawValues(false);
				set.setValueTextColor(Color.TRANSPARENT);
				set.setValueTextSize(14f);
				
			}else{
				set.setLineWidth(2f);
				set.setCircleSize(5f);
				
				set.setColor(Color.WHITE);
				set.setCircleColor(Color.WHITE);
				set.setHighLightColor(Color.WHITE);
				set.setDrawFilled(true);
				set.setFillColor(Color.parseColor("#3b8d6c"));//设置填充颜色;
				set.setDrawValues(true);
				set.setValueTextColor(Color.WHITE);
				set.setValueTextSize(14f);
				// PM2.5 values show one decimal when pmvaluemax is 0, whole numbers for a device
				// not in the no-show list, and three decimals otherwise. Formaldehyde values
				// always show three decimals.
				set.setValueFormatter(new ValueFormatter() { 
					@Override
		            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) { 
		                DecimalFormat fnum_int = new DecimalFormat("##0");
		                DecimalFormat fnum_float = new DecimalFormat("##0.0");
		                DecimalFormat fnum_double = new DecimalFormat("##0.000");
		                return ispm25?(pmvaluemax == 0.0?fnum_float.format(value).toString():(!isNoShow?fnum_int.format(value).toString():fnum_double.format(value).toString())):fnum_double.format(value).toString(); 
		            } 
		        }); // 设置数值显示格式
			}
			dataSets.add(set); // 添加到图表中
		}
		LineData data = new LineData(xValues, dataSets);// 生成折线图
		
		return data; // 返回值 LineData
	}

	/**
	 * Styles an MPAndroidChart bar chart and gives it data. Touch is turned off, and the Y
	 * formatter follows the same rule as the line chart's.
	 */
	private void showBarChart(BarChart mBarChart, BarData mBarData) {
		mBarChart.setDrawBorders(false);
		mBarChart.setDescription("");
		mBarChart.setNoDataTextDescription("You need to provide data for the chart.");
		// 设置背景色
		mBarChart.setGridBackgroundColor(0x00FFFFFF);
        // 设置禁止图表触控 默认true
        mBarChart.setTouchEnabled(false);
        // 这行代码使图表可以拖动 与缩放效果
        mBarChart.setDragEnabled(true);
		// 是否开启X，Y轴的缩放,默认开启缩放才能拖动
		mBarChart.setScaleEnabled(true);
		
		mBarChart.setData(mBarData);
		
		//图例
		//条目排版规则
		Legend mLegend = mBarChart.getLegend();//对应左下角的标签
		mLegend.setForm(Legend.LegendForm.CIRCLE);
		mLegend.setFormSize(6f);
		mLegend.setTextColor(Color.BLACK);
		mLegend.setEnabled(false);
		XAxis xAxis = mBarChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawLabels(true);//是否显示顶点label
		xAxis.setSpaceBetweenLabels(5);//每个label之间的空间
        
		//阴影
		mBarChart.setDrawBarShadow(false);
		
		YAxis yAxis = mBarChart.getAxisLeft();
		yAxis.resetAxisMaxValue();  // 重置坐标轴为自动缩放
		//Y轴右侧
		YAxis rAxis =mBarChart.getAxisRight();
		rAxis.setEnabled(false);//右侧的坐标轴
		yAxis.setValueFormatter(new YAxisValueFormatter() { 
			@Override
            public String getFormattedValue(float value, YAxis yAxis) { 
                DecimalFormat fnum_int = new DecimalFormat("##0");
                DecimalFormat fnum_float = new DecimalFormat("##0.0");
                DecimalFormat fnum_double = new DecimalFormat("##0.000");
                return ispm25?(pmvaluemax == 0.0?fnum_float.format(value).toString():fnum_int.format(value).toString()):fnum_double.format(value).toString(); 
            } 
        }); // 设置y轴显示数值
		mBarChart.animateX(1000); //以X轴展开动画的样式展示 

	}

	/**
	 * Labels go back in half-hour steps from the current whole hour and wrap below 0. At hour 1
	 * the steps are 1.0, 0.5, 0.0 and 23.5, and they are listed oldest first with "点" appended.
	 */
	private BarData getBarData(int barCount) {
		ArrayList<String> xValues = new ArrayList<String>();
		Date curDate = new Date(System.currentTimeMillis());
		SimpleDateFormat mhour= new SimpleDateFormat("HH");
		String strhour =mhour.format(curDate);
		double h = Integer.parseInt(strhour);
				//时间间隔为半个小时
		Double[] array = new Double[barCount];
		for (int z = 0; z < barCount; z++) {
			array[z] = h;
			h = h - 0.5;
			if (h < 0) {
				h = h + 24;
			}
		}
		// Reverses the generated labels so that the leftmost bar is the oldest.
		for (int i = barCount - 1; i >= 0; i--) {
			xValues.add(array[i] + "点"); // 刻度
		}
		ArrayList<BarEntry> yValues = new ArrayList<BarEntry>();
		for (int i = 0; i < barCount; i++) {
			// staticreversedarray must hold at least barCount values.
			yValues.add(new BarEntry(listUnit.staticreversedarray[i].floatValue(), i));
		}
	
		BarDataSet barDataSet = new BarDataSet(yValues, "柱状图");
	
		barDataSet.setDrawValues(false);
		barDataSet.setColors(ColorTemplate.COLORFUL_COLORS);
		
		ArrayList<BarDataSet> barDataSets = new ArrayList<BarDataSet>();
		barDataSets.add(barDataSet);
        
		BarData barData = new BarData(xValues, barDataSets);
		
		return barData;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String ID) {
		deviceId = ID;
	}

	 
	/**
	 * Posts 2184 only once the view exists, so that the device name and chart captions update when
	 * this page's visibility is set.
	 */
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (this.getView() != null) {

			Message msg = new Message();
			msg.obj = deviceId;
			msg.what = 2184;
			fHandler.sendMessage(msg);
			LogCat.logD(Tag, "设置显示");
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Hands the reading to case 2185, which runs on the main looper, so a caller on any thread can
	 * use it.
	 */
	public void tosettext(deviceAir devicelistbyid) { 
		String pm = devicelistbyid.getPM().toString();
		String hcho = devicelistbyid.getHCHO();
		String temp = devicelistbyid.gettemp();
		String damp = devicelistbyid.getdamp();
		String speed = devicelistbyid.getspeed();
		Message msg = new Message();
		msg.obj = devicelistbyid;
		msg.what = 2185;
		fHandler.sendMessage(msg);
	}

	/**
	 * Packs the three values into one "pm25&city&error" string for case 2183. An empty error
	 * becomes "null" because String.split drops trailing empty strings, and "85&Beijing&" would
	 * split into only two parts.
	 */
	public void tosetpollute(String pm25, String city, String error) {
		if (error.equals("")) {
			error = "null";
		}
		
		Message msg = new Message();
		msg.obj = pm25 + "&" + city + "&" + error;
		msg.what = 2183;
		fHandler.sendMessage(msg);

	}

	/**
	 * Bound to the main looper, so every case runs on the UI thread. Worker threads and HTTP
	 * callbacks reach the views only by sending messages here.
	 */
	public Handler fHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 2180 and 2181 render the hour and month prompts built by strForPrompt as HTML.
			case 2180:
				try {
					String content = msg.obj.toString();
					hourprompt_text.setText(Html.fromHtml(content));

				} catch (Exception e) {
				}
				break;
			case 2181:
				try {
					String content = msg.obj.toString();
					monthprompt_text.setText(Html.fromHtml(content));

				} catch (Exception e) {
				}
				break;
			// 2182 follows a mode switch. It updates the captions, reloads both charts in the new
			// mode and shows the PM2.5 or formaldehyde gauge layout. A no-show device in PM2.5
			// mode gets formaldehyde captions and no requests.
			case 2182:
				try {
						
						if(ispm25){
							if(!isNoShow){
								showdatavalue.setText("24小时PM2.5数据");
								showdatavalue_onemonth.setText("30天PM2.5数据");
								AirFragment.this.fragment_http(AlwaysList.httpHeadUrl
										+ "/webApi/index.php/getArray?devId="
										+ deviceId.toString()
										+ "&count=48&span=1&unit=hh&continuity=0&decimal=0",
										"hour");
								AirFragment.this.fragment_http(AlwaysList.httpHeadUrl
										+ "/webApi/index.php/getArray?devId="
										+ deviceId.toString() + "&count=" + 30 + "&span="
										+ 1 + "&unit=d&continuity=0&decimal=0", "month");
								
							}else{
								showdatavalue.setText("24小时甲醛数据");
								showdatavalue_onemonth.setText("30天甲醛数据");
							}
							
							relativeairbar.setVisibility(View.VISIBLE);
							relativeairbar_hcho.setVisibility(View.INVISIBLE);
							switchbtn.setVisibility(View.VISIBLE);
							switchbtn_text.setVisibility(View.VISIBLE);
						}else{
							showdatavalue.setText("24小时甲醛数据");
							showdatavalue_onemonth.setText("30天甲醛数据");
							AirFragment.this.fragment_http(AlwaysList.httpHeadUrl
									+ "/webApi/index.php/getArray?devId="
									+ deviceId.toString()
									+ "&count=48&span=1&unit=hh&continuity=0&HCHO&decimal=3",
									"hour");
							AirFragment.this.fragment_http(AlwaysList.httpHeadUrl
									+ "/webApi/index.php/getArray?devId="
									+ deviceId.toString() + "&count=" + 30 + "&span="
									+ 1 + "&unit=d&continuity=0&HCHO&decimal=3", "month");
							relativeairbar.setVisibility(View.INVISIBLE);
							relativeairbar_hcho.setVisibility(View.VISIBLE);
							switchbtn.setVisibility(View.INVISIBLE);
							switchbtn_text.setVisibility(View.INVISIBLE);
						}
				} catch (Exception e) {
					e.printStackTrace();

				}
				break;
			// 2183 shows today's date, the city and the outdoor PM2.5 from the string packed by
			// tosetpollute. In formaldehyde mode the text area shows the 0.1 mg/m³ standard in its
			// place.
			case 2183:
				try {
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy/MM/dd");
					Date curDate = new Date(System.currentTimeMillis());
					String time = formatter.format(curDate);
					LogCat.logD(Tag, "time=" + time);
					textdate.setText(time);
					if(!ispm25){
						textph.setText("国家标准值");
						textpmorhcho.setText("0.1mg/m³");
						textpmorhcho.setTextColor(Color.parseColor("#F20000"));
					}
					LogCat.logD(Tag, "msg.obj=" + msg.obj);
					String pollute = "";
					double dpollutepm= 0;
					try {
						
						// If parsing fails, for example when the value is "null", dpollutepm stays
						// 0 and the band below comes out as the best one.
						pollute = ((String) msg.obj).split("&")[0];
						String current_cityname = ((String) msg.obj).split("&")[1];
						if (!current_cityname.contains("定位未打开")) {
							cityname.setText("您的位置：" + current_cityname);
						}else{
							cityname.setText(current_cityname);
						}
						dpollutepm = Double.parseDouble(pollute);
					} catch (Exception e) {
						e.printStackTrace();
					}
					String state = "";
					String pmcolor = "";
					
					// Negative values and values of 500 and above share the grey band. The upper
					// bounds are exclusive, so exactly 100 falls in the third band.
					if (dpollutepm < 0 ) {
						
						state = "爆表";
						pmcolor = "#555757";
					}else if (dpollutepm < 50) {
						
						state = "优";
						pmcolor = "#64AD41";
					} else if (dpollutepm < 100) {
						state = "良";
						pmcolor = "#E2E24C";
					} else if (dpollutepm < 150) {
						state = "轻度污染";
						pmcolor = "#D8760F";
					} else if (dpollutepm < 200) {
						state = "中度污染";
						pmcolor = "#CA120A";
					} else if (dpollutepm < 300) {
						state = "重度污染";
						pmcolor = "#811A45";
					} else if (dpollutepm < 500) {
						state = "严重污染";
						pmcolor = "#440723";
					} else {
						state = "爆表";
						pmcolor = "#555757";
					}

					// A city name containing '&' yields more than three parts and is sent to the
					// else branch below.
					String[] data_cluster = ((String) msg.obj).split("&");
					if (data_cluster.length == 3) {
						String error = ((String) msg.obj).split("&")[2];
						String text = ((String) msg.obj).split("&")[1];

						if (ispm25) {
							if (!text.equals("定位未打开") && !text.equals("")) {
								// Any error other than "null" hides the value: error codes 1, 2
								// and anything else all produce the same message, and the band
								// text becomes N/A.
								if (!error.equals("null") && error!=null ) {
									if (error.equals("1")) {
										textph.setText("没有获取到pm2.5值");
										textpmorhcho.setText("");
									} else if (error.equals("2")) {
										textph.setText("没有获取到pm2.5值");
										textpmorhcho.setText("");
									} else {
										textph.setText("没有获取到pm2.5值");
										textpmorhcho.setText("");
									}
								} else {
									textph.setText("PM2.5浓度");
									textpmorhcho.setText(pollute + "\u03bcg/m³");
									textpmorhcho.setTextColor(Color.parseColor(pmcolor));
								}
								if (!error.equals("null") && error!=null) {
									air_text1.setText("N/A");
								}else{
									air_text1.setText(state);
								}
							} else {
								textph.setText("没有获取到pm2.5值");
								textpmorhcho.setText("");
								air_text1.setText("N/A");
							}

						}

					}else{
						// In both modes this branch ends with air_text1 set to N/A.
						if (ispm25) {
							textph.setText("没有获取到pm2.5值");
							textpmorhcho.setText("");
							air_text1.setText("N/A");
							
						}else{
							textph.setText("国家标准值");
							textpmorhcho.setText("0.1mg/m³");
							textpmorhcho.setTextColor(Color.parseColor("#F20000"));
						}
						
						air_text1.setText("N/A");

					}

				} catch (Exception e) {
					e.printStackTrace();

				}
				break;
			// 2184 asks MainActivity to set the name for this page's device id and number, then
			// stores the id carried by the message and sets the chart captions unless that id is
			// "nodevice".
			case 2184:
				try {
					LogCat.logD(Tag, "设置名称");
					LogCat.logD(Tag, "获取id和no"+deviceId+"---"+currentNO);
					MainActivity.setDeviceName(deviceId.toString(), currentNO);
					deviceId = (String) msg.obj;
					if(!deviceId.equals("nodevice")){
						if(ispm25){
							showdatavalue.setText("24小时PM2.5数据");
							showdatavalue_onemonth.setText("30天PM2.5数据");
						}else{
							showdatavalue.setText("24小时甲醛数据");
							showdatavalue_onemonth.setText("30天甲醛数据");
						}
					}
					
					

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// 2185 shows the device's current PM or formaldehyde reading, temperature, humidity
			// and wind speed, but only if activeTime is close enough to nowTime.
			case 2185:
				try {
				
					deviceAir devicelistbyid = (deviceAir) msg.obj;
					String pm = devicelistbyid.getPM().toString();
					String hcho = devicelistbyid.getHCHO();
					String temp = devicelistbyid.gettemp();
					String damp = devicelistbyid.getdamp();
					String speed = devicelistbyid.getspeed();

					String activeTime = devicelistbyid.getactiveTime();
					String nowTime = devicelistbyid.getnowTime();
					String pmList = devicelistbyid.getPmList();
    				devicelistbyid.getK1();
    				devicelistbyid.getK2();
    				devicelistbyid.getP();
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date d1 = df.parse(activeTime);
					Date d2 = df.parse(nowTime);
					// 然后通过时间差计算时间
					long diff = d1.getTime() - d2.getTime();
					// Java's long division rounds toward zero, so each unit of a negative
					// difference stays negative or 0. For example, −20 000 ms gives days, hours
					// and minutes of 0 and seconds of −20.
					long days = diff / (1000 * 60 * 60 * 24);
					long hours = (diff / (1000 * 60 * 60) - days * 24);
					long minutes = (diff / (1000 * 60) - days * 24 * 60 - hours * 60);
					long second = (diff / 1000 - days * 24 * 60 * 60 - hours * 60 * 60 - minutes * 60);
					// The check passes when activeTime is less than 30 seconds behind nowTime or
					// less than a minute ahead of it. For example, −20 s passes, while −40 s or
					// +90 s sends the page to the N/A branch.
					if (days == 0 && hours == 0 && minutes == 0 && (-30 < second)) {
						ArrayList<String> list = new ArrayList<String>();
						list.clear();
						String nowtimepm;
						// With at least four comma-separated entries in pmList, the value shown is
						// the device's PM, or its humidity-algorithm PM when switchbtn is on.
						// Otherwise the plain PM string from above is used.
						if (pmList != "" && pmList.split(",").length >= 4) {
							String[] array = pmList.split(",");
							for (int z = 0; z < array.length; z++) {
								list.add(array[z].toString());
							}
							String lastpm = "";
							if (map.containsKey("lastpm" + deviceId)) {
								lastpm = map.get("lastpm" + deviceId).toString();
							}
							if (lastpm.equals("")) {
								devicelistbyid.getPM();
							}
							try {
								String pmValue = devicelistbyid.getPM();
								// A failure while fetching either value shows "0".
								if(isHumidityAlgorithm){//用湿度算法结果
									pmValue = devicelistbyid.getHumidityAlgorithmPM();
								}
								nowtimepm = pmValue.toString();
							} catch (Exception e) {
								e.printStackTrace();
								nowtimepm = "0";
							}
						}else{
							nowtimepm = pm;
						}
						
						// The shown value is also copied into PM, which the progress thread below
						// reads.
						map.put("lastpm" + deviceId, nowtimepm);
						PM = nowtimepm;
						HCHO = hcho;
						temp_text1.setText(temp + "℃");
						damp_text1.setText(damp + "%");
						speed_text1.setText(speed + "m/s");

						String state = "";
						String pmcolor = "";
						// Inclusive PM2.5 bands up to 500, with negative values and values above
						// 500 both grey. nowtimepm must be numeric, or the outer catch leaves the
						// views unchanged.
						double dpollutepm = Double.parseDouble(nowtimepm);

						if (dpollutepm < 0 ) {
							
							state = "爆表";
							pmcolor = "#555757";
						}
						else if (dpollutepm <= 50) {
							
							state = "优";
							pmcolor = "#64AD41";
						} else if (dpollutepm <= 100) {
							state = "良";
							pmcolor = "#E2E24C";
						} else if (dpollutepm <= 150) {
							state = "轻度污染";
							pmcolor = "#D8760F";
						} else if (dpollutepm <= 200) {
							state = "中度污染";
							pmcolor = "#CA120A";
						} else if (dpollutepm <= 300) {
							state = "重度污染";
							pmcolor = "#811A45";
						} else if (dpollutepm <= 500) {
							state = "严重污染";
							pmcolor = "#440723";
						}else {
							state = "爆表";
							pmcolor = "#555757";
						}
						String hchostate = "";
						String hchocolor = "";
						double dpollutehcho = Double.parseDouble(hcho);

						// Formaldehyde bands: below 0.1 is the best band, and the upper limits
						// 0.2, 0.4 and 0.6 are inclusive. Anything above 0.6 falls in the last
						// band.
						if (dpollutehcho < 0.1) {
							hchostate = "优";
							hchocolor = "#64AD41";
						} else if (dpollutehcho <= 0.2) {
							hchostate = "轻度污染";
							hchocolor = "#D8760F";
						} else if (dpollutehcho <= 0.4) {
							hchostate = "中度污染";
							hchocolor = "#CA120A";
						} else if (dpollutehcho <= 0.6) {
							hchostate = "重度污染";
							hchocolor = "#440723";
						}else if (dpollutehcho <= 0.8) {
							hchostate = "极重度污染";
							hchocolor = "#424242";
						}else {
							hchostate = "极重度污染";
							hchocolor = "#424242";

						}
						
						// Shows the gauge for the current mode and prints the reading, with
						// negative readings shown as 0.0. A no-show device's PM2.5 text becomes
						// N/A.
						if (ispm25) {
							mRoundProgressBar1.setVisibility(View.VISIBLE);
							mRoundProgressBar2.setVisibility(View.INVISIBLE);
							if (dpollutepm < 0) {
								pm_text.setText("0.0");
								
							}else{
								pm_text.setText(nowtimepm);
							}
							if(isNoShow){
								pm_text.setText("N/A");
							}
							colortext.setText(state);
							colortext.setTextColor(Color.parseColor(pmcolor));
							
							
						} else {
							mRoundProgressBar1.setVisibility(View.INVISIBLE);
							mRoundProgressBar2.setVisibility(View.VISIBLE);
							if(dpollutehcho < 0){
								pm_text.setText("0.0");
								
							}else{
								pm_text.setText(hcho);
							}
							
							
							colortext.setText(hchostate);
							colortext.setTextColor(Color.parseColor(hchocolor));
							
						}
						
                     if (ispm25) {
                    	 new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										
										// The PM string is truncated to a whole number for the
										// gauge, so 85.7 gives 85. The gauge is left alone for
										// devices in the no-show list.
										double showpm = Double.valueOf(PM);
										int progress1 = (int) showpm;
										if(!isNoShow){
											mRoundProgressBar1.setProgress(progress1);
										}
										
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).start();
                     }else{
                    	 new Thread(new Runnable() {
 								@Override
 								public void run() {
 									try {
 										// The formaldehyde gauge takes the float value as it is,
 										// for example 0.083.
 										float progress1 = Float.valueOf(hcho);
										mRoundProgressBar2.setProgress(progress1);
									} catch (Exception e) {
										e.printStackTrace();
									}
 								}
 							}).start();
                     }
						
					} else {
						// Used when activeTime is too far from nowTime. The status colour and the
						// gauges keep their previous state.
						pm_text.setText("N/A");
						temp_text1.setText("N/A");
						damp_text1.setText("N/A");
						speed_text1.setText("N/A");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Shows a short network-error toast. It needs getActivity() to be non-null, which
			// means the fragment must still be attached.
			case 1:

				Toast.makeText(getActivity(), "网络连接异常请重新操作", Toast.LENGTH_SHORT)
						.show();
				break;
			}

		}

	};

}
