/*
 * Sends one PdaRequest as an EUC-KR form POST with fields k, p and v, then reports one outcome to
 * the caller's Handler as a Bundle holding Code, Msg, Data, Proc and Progress. run() sends the
 * request and then polls in 50 ms steps until a response has been seen, the thread is interrupted
 * or the timeout runs out. responseHandler checks the body against the procedure name and strips
 * its framing before passing the rest on as Data. The finished flag lets sendResult deliver at
 * most one message per run, and the finally block in run() closes the client whichever way the
 * request ends.
 */
package net.brasalor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 요청을 전송하고 그 결과를 핸들러로 전달하는 작업이다.
 */
public class QueryWorker implements Runnable {
    //http요청과 관련된 변수
    DefaultHttpClient client;

    /**
     * Serves as both the connection timeout and the socket timeout, and is divided by 50 to get
     * the number of poll steps; 3000 gives 60 checks, about 3 seconds. A value under 50 gives zero
     * steps, so no delay message can be sent.
     */
    int timeout = 0; //밀리세컨드단위(1000=1초)
    Handler handler;
    /**
     * Set by handleResponse when a response arrives; the poll loop in run() stops as soon as it
     * sees it.
     */
    boolean responded=false;
    boolean finished=false;//결과전송완료여부 판별

    PdaRequest request;

    //응답을 받았을 때 수행할 작업이다(listener형 callback 메서드)
    ResponseHandler<String> responseHandler = new ResponseHandler<String>() {

        @Override
        public String handleResponse(HttpResponse response) {
        	int length = 0;
        	int prefix = 0;
        	StringBuilder builder = null;
            String result = "";
        	
            // Once the client has been closed or the thread interrupted, the response is ignored
            // and nothing is sent from here.
            if(client!=null && !Thread.currentThread().isInterrupted()) {
                responded = true; //응답을 받았음
                
                try {
                    builder = new StringBuilder();
                    
                    //바디를 읽어와서 문자열 누적 읽기
                    readBody(response, builder);
                    
                    //조회된 자료가 없더라도 프로시저명과 두개의 문자가 붙어서 응답되기 때문에 반드시 그보다 커야한다.
                    length = builder.length();
                    if (length == 0) {
                        String errMsg = String.format("%s(%s)", "조회중 오류가 발생했습니다.-응답","데이타길이 가 0이다.");
                        sendResult(-1, errMsg, "");
                        return "";
                    }
                    
                    prefix = request.getProcName().length();
                    // The body must begin with the procedure name and be at least two characters
                    // longer than it. With a name of 3 characters, a body of length 5 is reported
                    // as code 0 (no data).
                    if(length >= prefix+2 && builder.substring(0,prefix).equals(request.getProcName())) {
                        //조회중 정상발생
                    	if (length == (prefix+2)) {
                    		sendResult(0, "해당하는 자료가 없습니다.", "");
                    		return "";
                    	}
                    	
                    	// Drops the name and the last 4 characters; a 3-character name and a body
                    	// of length 12 give substring(3, 8). A body exactly one character longer
                    	// than name+2 makes the end fall before the start, which throws and is
                    	// reported as -1 by the catch below.
                    	result = builder.substring(prefix, length -4); //프로시저명과 끝의 4문자 제거
                    	sendResult(1, "조회가 성공했습니다.", result);
                    	return result;
                    }
                    else {
                        sendResult(-1, "조회중 오류가 발생했습니다.-응답","");
                        return "";
                    }
                }
                catch(Exception e) {
                    String errMsg = String.format("%s(%s)","조회중 오류가 발생했습니다.-응답",e.getMessage());
                    sendResult(-1, errMsg,"");
                }

            }
            return "";
        }
    };

    public QueryWorker(PdaRequest request, Handler callback, int timeout) {
        this.request = request;
        this.timeout = timeout;
        handler = callback;
    }

    /**
     * Codes sent are 1 success, 0 no data, -1 response error, -2 response delay, -3 interrupted
     * and -99 request failure; an interrupt replaces whatever code was passed in. If building or
     * posting the message throws, finished stays false, so a later call can still report.
     */
    private void sendResult(int code, String msg, String data) {
        try {
        	if (finished) return;
        	
        	Bundle bundle = null;
        	Message message = null;
        	
            if(Thread.currentThread().isInterrupted()) {
                code = -3;
                msg = "요청이 중지되었습니다.";
                data = "";
            }
            
            bundle = new Bundle();
            bundle.putInt("Code", code);
            bundle.putString("Msg", msg);
            bundle.putString("Data", data);
            bundle.putString("Proc", request.getProcName());
            bundle.putInt("Progress", 0);
            
            message = handler.obtainMessage();
            message.setData(bundle);
            handler.sendMessageDelayed(message, 10);
            
            finished = true;
        }catch(Exception e){

        }
    }

    //클라이언트 종료
    public void closeClient() {
        try {
            if(client != null) {
                // Setting client to null also makes a response that arrives later skip its parsing
                // in handleResponse.
                client.getConnectionManager().shutdown();
                client = null;
            }
        }
        catch(Exception e) {

        }
    }

    //본문읽기(EUC-KR)
    public void readBody(HttpResponse response, StringBuilder builder) throws IOException {

        try {
            String readLine = null;
        	
            // The body is decoded as EUC-KR, the same charset used to encode the request form.
            BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "EUC-KR"));
            
            readLine = rd.readLine();
            
            while (readLine != null) {
            	
            	// Every line gets a newline appended, including the last, which is why one
            	// trailing character is deleted after the loop.
            	builder.append(readLine + "\n");
                
                readLine = rd.readLine();
            }
            
            // On an empty body this throws and the catch swallows it, so the caller sees length 0.
            // A read error reaches the caller, which reports -1 instead of a partial body.
            builder.deleteCharAt(builder.length() - 1); //마지막 줄바꿈 제외
            
            rd.close();
        }
        catch(StringIndexOutOfBoundsException e) {

        }

    }

 
    //지정한 시간을 체크하고, 값이 세팅됬으면 중지, 타임아웃이면 오류값을 전달
    @Override
	public void run() {
        //값 초기화
    	DefaultHttpClient httpClient = null;
    	HttpParams httpParams = null;
    	HttpPost post = null;
    	
    	List<NameValuePair> nameValuePairs = null;
        String contentUrl = "";

        int count = 0;

        // Reset at the start of each run, so the same worker can report again if it is run a
        // second time.
        finished = false;
        responded = false;

        try {
            contentUrl = request.getUrl(); //요청 url
            
            //기본 클라이언트 속성 추가
            httpClient = new DefaultHttpClient();
            client = httpClient;
            
            //클라이언트 시간설정
            httpParams = client.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
            HttpConnectionParams.setSoTimeout(httpParams, timeout);
            
            //포스트메소드
            post = new HttpPost(contentUrl);
            
            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("k", "ext"));
            nameValuePairs.add(new BasicNameValuePair("p", request.getProcName())); //요청코드
            nameValuePairs.add(new BasicNameValuePair("v", request.getParams())); //파라미터
            
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "EUC-KR"));
            
            //요청 전송
            client.execute(post, responseHandler);

            //방어코드
            Thread.sleep(10);
            
            //지정한 시간내에 응답을 받았는지 체크
            count = timeout / 50;
            // execute blocks and calls responseHandler on this thread, so a handled response ends
            // the loop at its first check. On the final step -2 is sent, then the loop still
            // sleeps one more 50 ms.
            for(int i = 0; i < count; i++) {
                if(responded || Thread.currentThread().isInterrupted()) {
                    return;
                }
                if(i == count-1) {
                    sendResult(-2, "조회중 오류가 발생했습니다.-응답지연","");
                }
                Thread.sleep(50); //0.05초간 쓰레드 중지
            }

        }
        catch(InterruptedException e) {
            //java.lang.InterruptedException: sleep interrupted
            //의도적으로 종료한 것이므로 치명적인 오류가 아니다. 특별하게 작업이 필요 없다.
        }
        catch(Exception e) {
            // Covers any other failure in building or executing the request, such as a bad URL or
            // a connection or read timeout thrown by execute.
            sendResult(-99, String.format("%s(%s)","조회중 오류가 발생했습니다.-요청작업",e.getMessage()),"");
        }
        finally {
            closeClient();
        }
    }
}
