/*
 * Shows a device's air readings over a chosen time range as two line charts, one for a "pm" series
 * and one for an "hcho" series. onCreate resolves the user id and device list, fetching the list
 * first through reportToGet if AlwaysList holds none. setReportData then fills the device and time
 * spinners. Each selection builds getArray URLs and calls report_http. On success report_http
 * stores the peak value in max and builds chart data with getLineData, which reads the series from
 * the shared listUnit. showLineChart then styles and draws the chart. The count, span, unit,
 * report_deviceid and max fields are shared by all of these steps.
 */
package com.velterel.ehooxi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velvidex.dev_device;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.http.deviceListUnit;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tool.DateUtil;
import com.tool.LogCat;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReportActivity extends Activity {
public Context context;
	
        AsyncHttpClient client = new AsyncHttpClient();
        deviceListUnit listUnit = new deviceListUnit();
        
        /**
         * Query settings for the current time range; these defaults match time spinner position 0,
         * thirty points two minutes apart, one hour in total.
         */
        String count = "30";
        String span = "2";
        String unit = "min";
        
        private Spinner device_Spinner;
		private Spinner time_Spinner;
		
		private TextView showpm25_textview;
        
        Button report_back_button;
        
        /**
         * Peak value of the most recent successful response; it is overwritten by every pm or hcho
         * reply and read later by showLineChart and its label formatter.
         */
        double max;
        
        SharedPreferences preferences;
        
        private LinearLayout report_viewgroup;
		LineChart mLineChartpm;
		LineChart mLineCharthcho;
		
		String report_deviceid="";
		
		private ArrayAdapter<String> device_adapter;
		private ArrayAdapter<String> time_adapter;
		
		LineChart[] mLineCharts;
        
        Date curDate = null;
      	int h = 0;
          int m = 0;
          int s = 0;
        int year = 0;
        int month = 0;
        int day = 0;
        String week = "";
		
        private TextView myTextView;
      private List<String> list_name = new ArrayList<String>();
      private List<String> list_time = new ArrayList<String>();
      
      /**
       * Static, so once set it outlives this activity instance; onCreate reads the stored
       * preference only while it is still null, defaulting to an empty string.
       */
      public static String reportUserid=null; //当前登录账户的用户id

      String report_shared_preference="auto_pref";
	String Tag="ReportActivity||";
	/**
	 * Devices offered in the device spinner; the spinner position indexes straight into this list.
	 */
	public List<dev_device> report_deviceidlist=new ArrayList<dev_device>();
	
	/**
	 * Builds the screen, wires the back button and resolves the user id before loading devices,
	 * because the device-list URL is built from AlwaysList.splash_userid.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_report);
		context = getApplicationContext();
	     
		device_Spinner = (Spinner)findViewById(R.id.Spinner_device);
		time_Spinner = (Spinner)findViewById(R.id.Spinner_time);
		
		showpm25_textview=(TextView)findViewById(R.id.showpm25_textview);
		
		mLineChartpm = (LineChart) findViewById(R.id.report_chart_line_pm);
		mLineCharthcho = (LineChart) findViewById(R.id.report_chart_line_hcho);
		
		report_back_button = (Button) findViewById(R.id.report_back_button);
		report_back_button.setOnClickListener(new reportClickEvent());
		
		preferences = getSharedPreferences(report_shared_preference, MODE_PRIVATE);
		
		if(reportUserid==null){
		reportUserid= preferences.getString("userid", "");
		}
		
		AlwaysList.splash_userid=reportUserid;
		 
		// With no cached devices, setReportData runs later, from reportToGet's success callback;
		// otherwise the cached list object itself is shared and the spinners are filled at once.
		if(AlwaysList.deviceidlist.size()<=0){
			  
			 reportToGet(AlwaysList.httpHeadUrl+"/webapi/index.php/userOpt/getDevList?userId="+AlwaysList.splash_userid);
			   }
		else
		   {
			   report_deviceidlist=AlwaysList.deviceidlist;
			   setReportData();
		   }
	}
	/**
	 * Fills both spinners and attaches their selection listeners. It expects report_deviceidlist
	 * to hold at least one device, since the first one becomes the default report_deviceid.
	 */
	public void setReportData()
	{
				curDate   = new Date(System.currentTimeMillis());
					list_name.clear(); 
					for(int n=0;n<report_deviceidlist.size();n++)
					  {
						  list_name.add(report_deviceidlist.get(n).getShowName());
					  }
					
					report_deviceid=report_deviceidlist.get(0).getDeviceId().toString();
					device_adapter=new ArrayAdapter<String>
					(this,R.layout.report_spinner,list_name);
					//将适配器加入spinner中
					device_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					device_Spinner.setAdapter(device_adapter);	
				
				
					list_time.clear(); 
					// The order of these four labels must match the position checks in the time
					// spinner listener.
					list_time.add("一小时内报告");
					list_time.add("一天内报告");
					list_time.add("一周内报告");
					list_time.add("30天内报告");
					
					time_adapter=new ArrayAdapter<String>
					              (this,R.layout.report_spinner, list_time );
					 //将适配器加入spinner中
					time_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					time_Spinner.setAdapter(time_adapter);
						
		
                  //监听处理spinner	
		//Spinner设置内容被选择的监听事件
		device_Spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){

		 public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
			{
				parent.setVisibility(View.VISIBLE);
				report_deviceid=report_deviceidlist.get(position).getDeviceId().toString();
				
				if(AlwaysList.isNoShowPmDeviceIdList.size()==0)
				{
					report_http(AlwaysList.httpHeadUrl+"/webApi/index.php/getArray?devId="+report_deviceid+"&count="+count+"&span="+span+"&unit="+unit+"&continuity=0&decimal=0","pm");
				}
				// cou counts hidden-list entries that differ from this device, so it reaches the
				// list size only when the device is absent. Example: list ["A","B"] and device "b"
				// gives cou=1, so the pm chart stays hidden and only hcho is requested.
				int cou=0;
				for(int j=0;j<AlwaysList.isNoShowPmDeviceIdList.size();j++)
				{
					if(report_deviceid.equalsIgnoreCase(AlwaysList.isNoShowPmDeviceIdList.get(j)))
					{
						mLineChartpm.setVisibility(View.INVISIBLE);
						showpm25_textview.setVisibility(View.INVISIBLE);
					}
					else
					{
						cou++;
					}
				}
				if(cou==AlwaysList.isNoShowPmDeviceIdList.size())
				{
					mLineChartpm.setVisibility(View.VISIBLE);
					showpm25_textview.setVisibility(View.VISIBLE);
					report_http(AlwaysList.httpHeadUrl+"/webApi/index.php/getArray?devId="+report_deviceid+"&count="+count+"&span="+span+"&unit="+unit+"&continuity=0&decimal=0","pm");
				}
					// The hcho series is requested for every device, with three decimals instead
					// of zero.
					report_http(AlwaysList.httpHeadUrl+"/webApi/index.php/getArray?devId="+report_deviceid+"&count="+count+"&span="+span+"&unit="+unit+"&continuity=0&HCHO&decimal=3","hcho");	
			}
			
			 public void onNothingSelected(AdapterView<?> parent) {
				myTextView.setText("NONE");
				parent.setVisibility(View.VISIBLE);
			}
		});
		
		device_Spinner.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
			
		});
		device_Spinner.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});		
		
         							
		//Spinner设置内容被选择的监听事件
			time_Spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){

             public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
				{
					parent.setVisibility(View.VISIBLE);
					// Positions map to 30×2 min = 1 hour, 24×1 h = 1 day, 28×6 h = 168 h = 7 days,
					// and 30×1 d = 30 days. getLineData recognises only these four span/unit
					// pairs.
					if(position==0)
					{
						count="30";
						span="2";
						unit="min";
					}
					else if(position==1)
					{
						count="24";
						span="1";
						unit="h";
					}
					else if(position==2)
					{
						count="28";
						span="6";
						unit="h";
					}
					else if(position==3)
					{
						count="30";
						span="1";
						unit="d";
					}
					
					if(AlwaysList.isNoShowPmDeviceIdList.size()==0)
					{
						report_http(AlwaysList.httpHeadUrl+"/webApi/index.php/getArray?devId="+report_deviceid+"&count="+count+"&span="+span+"&unit="+unit+"&continuity=0&decimal=0","pm");
					}
					int cou=0;
					for(int j=0;j<AlwaysList.isNoShowPmDeviceIdList.size();j++)
					{
						if(report_deviceid.equalsIgnoreCase(AlwaysList.isNoShowPmDeviceIdList.get(j)))
						{
							mLineChartpm.setVisibility(View.INVISIBLE);
							showpm25_textview.setVisibility(View.INVISIBLE);
						}
						else
						{
							cou++;
						}
					}
					if(cou==AlwaysList.isNoShowPmDeviceIdList.size())
					{
						mLineChartpm.setVisibility(View.VISIBLE);
						showpm25_textview.setVisibility(View.VISIBLE);
						report_http(AlwaysList.httpHeadUrl+"/webApi/index.php/getArray?devId="+report_deviceid+"&count="+count+"&span="+span+"&unit="+unit+"&continuity=0&decimal=0","pm");
					}
					report_http(AlwaysList.httpHeadUrl+"/webApi/index.php/getArray?devId="+report_deviceid+"&count="+count+"&span="+span+"&unit="+unit+"&continuity=0&HCHO&decimal=3","hcho");
				}
				
				 public void onNothingSelected(AdapterView<?> parent) {
					myTextView.setText("NONE");
					parent.setVisibility(View.VISIBLE);
				}
			});
			
			time_Spinner.setOnTouchListener(new View.OnTouchListener(){
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
				
			});
			time_Spinner.setOnFocusChangeListener(new View.OnFocusChangeListener(){
				public void onFocusChange(View v, boolean hasFocus) {
				}
			});
	}
   /**
    * Fetches one series; air selects which chart receives it and must be "pm" or "hcho", otherwise
    * the data is parsed but nothing is drawn.
    */
   public void report_http(String url, final String air)
   {
       RequestParams params = new RequestParams();
       LogCat.logD(Tag,"url="+url);
       AlwaysList alwayslist=new AlwaysList();
    	 String basic=alwayslist.getBasic(AlwaysList.user_name, AlwaysList.user_password);
    	 // The Basic credentials header is set on the shared client, so it goes with this request
    	 // and later ones.
    	 client.addHeader("Authorization",basic);
       client.get(url, params,
               new TextHttpResponseHandler(){

                   @Override
                   public void onFailure(int statusCode, Header[] headers,
                   String responseString, Throwable throwable) {
                       Toast.makeText(context, "网络服务器连接失败", Toast.LENGTH_LONG).show();
                   }

                   @Override
                   public void onSuccess(int statusCode, Header[] headers,
                   String responseString) {
                       try
                       		{

                    	   // max must be set before the chart is built, because showLineChart
                    	   // sizes the hcho axis from it.
                    	   max = listUnit.getjsonMaxvalueForLine(responseString);
                    	   // count, span and unit are read when the response arrives, not when the
                    	   // request was sent, and they decide the number and format of the x
                    	   // labels.
                    	   LineData mLineData = getLineData(Integer.parseInt(count));
                    	   if(air.equals("pm"))
                    	   {
                    		   showLineChart(mLineChartpm, mLineData, air);
                    	   }
                    	   else if(air.equals("hcho"))
                    	   {
                    		   showLineChart(mLineCharthcho, mLineData, air);
                    	   }
                       }catch(Exception e){
                           e.printStackTrace();
                       }
               }});
   }
   
		   /**
		    * Styles the chart and attaches lineData. Only the hcho chart gets a fixed y-axis
		    * ceiling; the pm chart keeps the library's automatic range.
		    */
		   private void showLineChart(LineChart lineChart, LineData lineData,final String air) 
		   {
		    
		       lineChart.setDrawBorders(true);
		       lineChart.setBorderColor(Color.parseColor("#388163"));
		       lineChart.setBorderWidth(0.5f);
		       
		       lineChart.setDescription("");
		       
		       lineChart.setNoDataTextDescription("You need to provide data for the chart."); 
		    
		       lineChart.setDrawGridBackground(false);
		       lineChart.setGridBackgroundColor(0x70FFFFFF);
		       //触摸
		       lineChart.setTouchEnabled(false);
		        // 拖拽
		       lineChart.setDragEnabled(true);
		       // 缩放
		       lineChart.setScaleEnabled(false);
		       lineChart.setPinchZoom(false);
		       // 0xFFFFFF carries zero alpha, so this background is fully transparent.
		       lineChart.setBackgroundColor(0xFFFFFF);
		       YAxis yAxis = lineChart.getAxisLeft();
		       yAxis.setTextColor(Color.parseColor("#388163"));
		       if(air.equals("hcho"))
		       {
		    	   // The text is parsed back as a number, so it is written with a decimal point
		    	   // whatever the phone's language.
		    	   DecimalFormat  fnum_double  = new  DecimalFormat("##0.000", DecimalFormatSymbols.getInstance(Locale.US));
		    	   // With no readings above zero the ceiling falls back to 0.1. Otherwise it is
		    	   // 20% above the peak, rounded to three decimals: max 0.05 becomes 0.060, so
		    	   // 0.06.
		    	   float tempMax = 0.1f;
		    	   if(max != 0)
		    	   {
		    		   tempMax = (float) Double.parseDouble(fnum_double.format((float) (max*1.2f)));
		    	   }
		    	   
		    	   yAxis.setAxisMaxValue(tempMax);
		       }
		       // 添加数据
		       lineChart.setData(lineData);

		       // 图表设置
		       XAxis xAxis = lineChart.getXAxis();
		       xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		       xAxis.setDrawLabels(true);
		       xAxis.setSpaceBetweenLabels(2);
		       xAxis.setTextColor(Color.parseColor("#388163"));
		       lineChart.getAxisRight().setEnabled(false);
		        // The formatter reads the field max when labels are drawn, so it uses whichever
		        // response arrived last. pm shows whole numbers, or one decimal when max is 0;
		        // hcho shows three decimals.
		        yAxis.setValueFormatter(new YAxisValueFormatter() {
		       
		         @Override
		         public String getFormattedValue(float value, YAxis yAxis) {
		        	 DecimalFormat  fnum_int  = new  DecimalFormat("##0");
		        	 DecimalFormat  fnum_float  = new  DecimalFormat("##0.0");
		        	 DecimalFormat  fnum_double  = new  DecimalFormat("##0.000");
		        	 return air.equals("pm") ? (max == 0 ? fnum_float.format(value)+"" :fnum_int.format(value)+""):(air.equals("hcho")?fnum_double.format(value)+"":fnum_float.format(value)+"");

		         }
		        });

		    

		       Legend mLegend = lineChart.getLegend();

		       // 设置样式
		       mLegend.setForm(Legend.LegendForm.CIRCLE);
		       mLegend.setFormSize(6f);
		       mLegend.setTextColor(Color.BLACK);
		       mLegend.setEnabled(false);
		       // Draws the lines in from left to right over 1000 ms.
		       lineChart.animateX(1000);
		   }
		   /**
		    * LineChart添加数据
		    * 
		    * @param count
		    *            x轴上的点数
		    */
		   private LineData getLineData(int count) {
		       // x轴上面需要显示的数据
		       ArrayList<String> xValues = new ArrayList<String>();

		       // array[0] is now and each later slot steps one span further back. Example: at
		       // 10:00 with two-minute steps, array[29] is 09:02.
		       Date[] array = new Date[count];
		       
		       curDate   = new Date(System.currentTimeMillis());
		       Date cdate  = curDate;
		       
		       if(span.equals("2") && unit.equals("min"))
		       {
		    	   for(int l=0; l<count; l++)
			       {
			        array[l] = cdate;
			        cdate = DateUtil.subMinutes(cdate, 2);
			       }
		       }
		       else if(span.equals("1") && unit.equals("h"))
		       {
		    	   for(int l=0; l<count; l++)
			       {
		    		   array[l] = cdate;
		    		   cdate = DateUtil.subMinutes(cdate, 60);
			       }
		       }
		       else if(span.equals("6") && unit.equals("h"))
		       {
		    	   for(int l=0; l<count; l++)
			       {
		    		   array[l] = cdate;
		    		   cdate = DateUtil.subHours(cdate, 6);
		    	   }
		       }
		       else if(span.equals("1") && unit.equals("d"))
		       {
		    	   for(int l=0; l<count; l++)
			       {
		    		   array[l] = cdate;
		    		   cdate = DateUtil.subDays(cdate, 1);
		    	   }
		       }
		       
		       // Walking the array backwards puts the oldest time first, so labels run left to
		       // right from 09:02 to 10:00. Hour steps use clock time; 6-hour and day steps use
		       // month/day.
		       for (int i = count-1; i >=0; i--) {
		    	   if(span.equals("2") && unit.equals("min"))
		    	   {
		    		   SimpleDateFormat t = new SimpleDateFormat("HH:mm");
			           String showt = t.format(array[i]);
			           xValues.add(showt+"");     
		    	   }
		    	   else if(span.equals("1") && unit.equals("h"))
		    	   {
		    		   SimpleDateFormat t = new SimpleDateFormat("HH:mm");
			           String showt = t.format(array[i]);
			           xValues.add(showt+"");
		    	   }
		    	   else if(span.equals("6") && unit.equals("h"))
		    	   {
		    		   SimpleDateFormat t = new SimpleDateFormat("MM/dd");
			           String showt = t.format(array[i]);
			           xValues.add(showt+"");
		    	   }
		    	   else if(span.equals("1") && unit.equals("d"))
		    	   {
		    		   SimpleDateFormat t = new SimpleDateFormat("MM/dd");
			           String showt = t.format(array[i]);
			           xValues.add(showt+"");
		    	   }
		   
		       }


		        // y轴的数据
		        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		        // index is never reset between data sets, so each set continues along the x axis.
		        // Two sets of three values take positions 0–2 and 3–5.
		        int index = 0;
		        for (int i = 0; i <listUnit.arrayDataList_complete.size(); i++) {
		        	 ArrayList<Entry> yValues = new ArrayList<Entry>();
		        	 String[] temp = listUnit.arrayDataList_complete.get(i);
		        	 for(int j =0; j<temp.length;j++)
		        	 {
		        		 String val = temp[j].toString();
		        		 // Negative readings and the buckets without one ("null") are drawn as
		        		 // zero, so the chart never dips below the x axis.
		        		 if (val.equals("null") || Double.parseDouble(val)<0)
		        		 {
		        			 val = "0.0";
		        		 }
		        		 yValues.add(new Entry(Float.parseFloat(val), index));
		        		 index++;
		        	 }
		             // y轴的数据集合
		            LineDataSet dataSet = new LineDataSet(yValues,"" + "DataSet " +(i+1));
		            // A set that starts with a missing reading gets transparent circles,
		            // highlight, fill and values, leaving only the line. Other sets are drawn as
		            // white smoothed lines with a green fill underneath.
		            if(temp[0].toString().equals("null"))
		            {
		            	dataSet.setCircleColor(Color.TRANSPARENT);
		    	        
		    	        dataSet.setLineWidth(1.75f);
		    	        dataSet.setCircleSize(0f);
		    	        dataSet.setCircleColor(Color.TRANSPARENT);
		    	        dataSet.setHighLightColor(Color.TRANSPARENT);
		    	        dataSet.setDrawFilled(true);
		    	        Color.parseColor("#3b8d6c");
		    	        dataSet.setFillColor(Color.TRANSPARENT);
		    	        dataSet.setDrawValues(false);
		    	        dataSet.setValueTextColor(Color.TRANSPARENT);
		    	        dataSet.setValueTextSize(14f);
		            }
    	        else
    	        {
	            	dataSet.setDrawCubic(true);
	    	        dataSet.setLineWidth(1.75f);
	    	        dataSet.setCircleSize(3f);
	    	        dataSet.setColor(Color.WHITE);
	    	        dataSet.setCircleColor(Color.WHITE);
	    	        dataSet.setHighLightColor(Color.WHITE);
	    	        dataSet.setDrawFilled(true);
	    	        int fillColor = Color.parseColor("#3b8d6c") & 0xFFFFFFFF;
	    	        dataSet.setFillColor(fillColor);
	    	        dataSet.setDrawValues(false);
	    	        dataSet.setValueTextColor(Color.WHITE);
	    	        dataSet.setValueTextSize(14f);
    	        }
	            
		            dataSets.add(dataSet);
		        }
		        // Pairs the labels with all data sets; each entry's index selects its label in
		        // xValues.
		        LineData lineData = new LineData(xValues, dataSets);
		        return lineData;
		   }
      /**
       * Loads the device list for the user, then calls setReportData. An empty devList keeps the
       * current report_deviceidlist. A request failure does nothing, and a parse error skips
       * setReportData.
       */
      private void reportToGet(String string) {
    	  RequestParams params = new RequestParams();
    	  AlwaysList alwayslist=new AlwaysList();
    	  String basic=alwayslist.getBasic(AlwaysList.user_name, AlwaysList.user_password);
    	  client.addHeader("Authorization",basic);
    		client.get(string, params,
    				new TextHttpResponseHandler(){

    					@Override
    					public void onFailure(int statusCode, Header[] headers,
    							String responseString, Throwable throwable) {
    					
    					}

    					@Override
    					public void onSuccess(int statusCode, Header[] headers,

    							String result) {

    						try {
    							JSONObject devdatajson=new JSONObject(result);
    							JSONArray devdata=devdatajson.getJSONArray("devList");
    							
    							// Only the length of devList is checked here; the device objects
    							// are built by listUnit from the whole response text.
    							if(devdata.length()>0)
    							  {
    								 report_deviceidlist= listUnit.getdevicelist(result);
    							   
    							  }
    							setReportData();
    							
    						} catch (Exception e) {
    							
    							e.printStackTrace();
    						}
    						
    	
    					}
    				});
    		
    	
    	}
      
      /**
       * Back-key release returns to MainActivity and closes this screen, returning true so it
       * counts as handled. The back press itself and every other key still go to the default
       * dispatch.
       */
      @Override
      public boolean dispatchKeyEvent(KeyEvent event){
    	  final int action = event.getAction();
    	  final int keyCode = event.getKeyCode();
    	  boolean flag=true;
    	 // The release never reaches super.dispatchKeyEvent, so default back handling does not run
    	 // on it.
    	 if(keyCode == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_UP){
           try{
          	 Intent intent=new Intent();
      		  intent.setClass(ReportActivity.this,MainActivity.class);
      		  startActivity(intent);
      		  finish();
           }
        catch(Exception e){
      	  e.printStackTrace();
        }
    	 }
    	 else
    	 {
    		 flag=super.dispatchKeyEvent(event);
    	 }
         
    	  return flag;
    				    	 
    }	

	/**
	 * The on-screen back button does the same as the back key: start MainActivity, then finish
	 * this activity.
	 */
	class reportClickEvent implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(v==report_back_button)
			{
				Intent intent=new Intent();
		        intent.setClass(ReportActivity.this,MainActivity.class);
		        startActivity(intent);
		        finish();
			}
		}
		
	}

	}
