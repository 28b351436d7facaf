/*
 * Guards REST resources. A request passes only if five checks hold: its remote IP fully matches
 * one registered address pattern; it carries appkey and a millisecond timestamp within ten minutes
 * of now; the appkey names a registered application; that application's own address check accepts
 * the IP; and "sign" equals RESTfulUtils.sign over the other parameters with the application's
 * secret. Every failure ends in errorResponse with status 401 and a message. The security
 * component is looked up by name from EasyContext on the first request and reused afterwards.
 */
package cn.com.velnelix.web.filter;

import cn.com.velnelix.core.EasyContext;
import cn.com.velnelix.util.RESTfulUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

public class WebResourceFilter implements Filter {
	/**
	 * 10 × 60 × 1000 = 600000 milliseconds.
	 */
	private static final long TIMESTAMP_EXPIRE=10*60*1000;
	private SecurityInformationComponent securityComponent=null;
	private String componentName=null;
	
	@Override
	public void init(FilterConfig config) throws ServletException {
		componentName= config.getInitParameter("componentName");
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		// Lookup waits for the first request and resolves the component by the componentName read
		// in init.
		if(securityComponent==null) {
			securityComponent=EasyContext.getContext().getComponent(componentName);
		}
		String remoteIp=request.getRemoteAddr();
		if(addressMatching(remoteIp)) {
			String appkey=request.getParameter("appkey");
			String timestamp=request.getParameter("timestamp");
			if(appkey==null||timestamp==null) {
				errorResponse(response, "系统参数为空");
			} else if(!timestampValid(timestamp)) {
				errorResponse(response, "系统参数无效，时间戳过期");
			} else {
				Application app=securityComponent.getAppMap().get(appkey);
				if(app!=null) {
					// The global address set only shows that some application allows this IP; this
					// check ties the IP to the application named by appkey.
					if(app.addressMatching(remoteIp)) {//校验签名
						Map<String,String> parameterMap=getParameterMap(request);
						String appsecret=app.getAppsecret();
						String sign_client=request.getParameter("sign");
						parameterMap.remove("sign");//移除签名，要不就不能校验了
						// The signature covers every remaining parameter, appkey and timestamp
						// included.
						String sign=RESTfulUtils.sign(parameterMap, appsecret);
						// A missing sign parameter leaves sign_client null, and equals then
						// returns false, so the request is rejected.
						if(sign.equals(sign_client)) {
							chain.doFilter(request, response);
						} else {
							errorResponse(response, "系统参数无效，签名错误");
						}
					} else {
						errorResponse(response, "应用地址未授权");
					}
				} else {
					errorResponse(response, "应用key无效");
				}
			}
		} else {
			errorResponse(response, "应用地址未授权");
		}
	}

	@Override
	public void destroy() {		
	}
	
	private Map<String,String> getParameterMap(ServletRequest request) {
		Map<String,String> parameterMap=new HashMap<String, String>();
		Map<String,String[]> requestMap=request.getParameterMap();
		for(String key:requestMap.keySet()) {
			String[] parameterValues=requestMap.get(key);
			int len=parameterValues.length;
			// A parameter given several times is joined with commas in array order, so tag=a&tag=b
			// becomes "a,b" before signing.
			if(len==1) {
				parameterMap.put(key, parameterValues[0]);
			} else {
				StringBuffer sb=new StringBuffer();
				for(int i=0;i<len;i++) {
					if(i>0) {
						sb.append(",");
					}
					sb.append(parameterValues[i]);
				}
				parameterMap.put(key, sb.toString());
			}
		}
		return parameterMap;
	}
	
	/**
	 * 时间戳（毫秒）与当前时间相差不超过10分钟
	 */
	private boolean timestampValid(String timestamp) {
		try {
			// Because of abs, a timestamp up to ten minutes in the future also passes. Five
			// minutes old gives 300000 and passes; eleven minutes gives 660000 and fails. A
			// non-numeric value is rejected through the catch.
			return Math.abs(System.currentTimeMillis()-Long.parseLong(timestamp))<=TIMESTAMP_EXPIRE;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	/**
	 * 匹配地址
	 * @param address
	 * @return
	 */
	private boolean addressMatching(String address) {
		for(String add:securityComponent.getAddressSet()) {
			Pattern pattern=Pattern.compile(add);
			Matcher matcher=pattern.matcher(address);
			if(matcher.matches()) {
				return true;
			}
		}
		return false;
	}
	
	
	private void errorResponse(ServletResponse response,String msg) {
		HttpServletResponse resp=(HttpServletResponse)response;
		resp.setContentType("application/json");
		// The charset comes from the configuration property easy.rest.response.CharacterEncoding.
		resp.setCharacterEncoding(EasyContext.getContext().getConfiguration().getProperty("easy.rest.response.CharacterEncoding"));
		resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
		try {
			PrintWriter out=resp.getWriter();
			// The body is the message text itself, written unchanged.
			out.print(msg);
			out.flush();
			out.close();
		} catch (IOException e) { }
	}
}
