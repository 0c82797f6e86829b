package net.brasalor;

import android.os.Handler;

import java.util.ArrayList;

//조회실행기
public class QueryRunner 
{

	/**
	 * Milliseconds. Used both as the wait for a previous worker here and as each worker's connect,
	 * read and response timeout. With 3000 the wait loop polls 60 times. A value below 50 gives
	 * zero polls, so a new worker starts even while the old one is alive.
	 */
	public int    timeout= 3000;
    /**
     * Only the most recently started worker is kept. isRunning and cancel act on this one alone.
     */
    Thread thread = null;
     

    //워커 스레드 시작(기본처리)
	private int startWorker(PdaRequest requester, Handler callback)
    {
    	// Returns 1 when a worker thread was started and 0 when the previous worker was still
    	// alive after the wait. Returns -2 for an empty procedure name and -1 when anything
    	// throws, including a null name or an interrupt during the sleeps. The query outcome
    	// itself arrives later through callback.
    	int result = 0;
    	int cnt = 0;
    	
    	try
    	{
        	// A request without a procedure name is never sent. The caller gets -2 and no message
        	// reaches callback.
        	if(requester.getProcName().length() == 0)
        	{
                return -2;
        	}
        	
        	result = -1;
        	
        	//프로시저/트랜잭션 명이 있어야 요청 가능
        	if(requester.getProcName().length() == 0)
        	{
        		return result;
        	}
    		
    		//방어코드
	        Thread.sleep(10);
        	
	    	//이전 스레드가 아직 살아 있으면 기달린다.
            cnt = timeout / 50;
            
	        // Polls every 50 ms. On the last pass it gives up before sleeping, so with timeout
	        // 3000 the longest wait is 59 x 50 = 2950 ms plus the first 10 ms.
	        for( int i = 0; i < cnt; i++)
	        {
                
                if(thread!=null && thread.isAlive() )
                {
                	// Returning 0 leaves the running worker untouched. The caller has to retry or
                	// cancel it.
                	if( i == cnt-1)
                		return 0;
                }
                else {
                	break;
                }
                     
                Thread.sleep(50);
	        }
	        
	        // The old worker has ended here, or cnt was 0, so its reference is dropped before
	        // replacing it.
	        thread = null;
	        
	    	//새로운 스레드 생성  
	        QueryWorker worker = new QueryWorker(requester, callback, timeout);
	        // Each request gets a fresh worker, so the worker's one-message guard applies per
	        // request.
	        thread = new Thread(worker);
	        thread.start();
	        
	        // 1 only means the thread started. Success or failure of the query is reported to
	        // callback.
	        result  = 1;
    		
    	}
    	catch(Exception e)
    	{
    		result = -1;
    	}
        
        return result;
   	
    }
	
	/////////////////////////////////////////////////////////////////////////////////////////
	//요청메서드
	//수정해야할 형태가 조금씩 다르므로 주의한다.(파라미터 개수가 조금다른다.)
	public int runOrderPickup(Handler callback)
    {
        int result = 0;
        
        // Every run method has this shape: build a PdaRequest, then let startWorker dispatch it.
        // An exception while building the request also ends as -1, so -1 does not separate a bad
        // argument from a dispatch failure.
        try
        {
            //조회요청 클래스
            PdaRequest requester = new PdaRequest();
    		
            //프로시저명 저장
            requester.requestOrderPickup();
            
            //조회요청 실행(값의차이만 발생)
        	result = startWorker(requester, callback);
            
        }
        catch(Exception e)
        {
        	result = -1;
        }
        
        //리턴(1이면 성공, 음수면 실패, 0이면 이전처리충돌)
        return result;
    }
	
	/**
	 * barcode goes to requestBarcodeBatch unchanged. If the procedure name it sets is empty, the
	 * call returns -2 without starting a worker.
	 */
	public int runBarcodeBatch(Handler callback, String barcode)
    {
        int result = 0;
        
        try
        {
            //조회요청 클래스
            PdaRequest requester = new PdaRequest();
    		
            //프로시저명 저장
            requester.requestBarcodeBatch(barcode);
            
            //조회요청 실행(값의차이만 발생)
        	result = startWorker(requester, callback);
            
        }
        catch(Exception e)
        {
        	result = -1;
        }
        
        //리턴(1이면 성공, 음수면 실패, 0이면 이전처리충돌)
        return result;
    }
	
	public int runCard(Handler callback, String approvalNo, String cardName)
    {
        int result = 0;
        
        try
        {
            //조회요청 클래스
            PdaRequest requester = new PdaRequest();
    		
            //프로시저명 저장
            requester.requestCard(approvalNo, cardName);
            
            //조회요청 실행(값의차이만 발생)
        	result = startWorker(requester, callback);
            
        }
        catch(Exception e)
        {
        	result = -1;
        }
        
        //리턴(1이면 성공, 음수면 실패, 0이면 이전처리충돌)
        return result;
    }
	
	public int runJuminNum(Handler callback, String name, String jumin, int gubun, 
			boolean agree1, boolean agree2, boolean agree3,
			boolean agree4, boolean agree5, boolean agree6)
    {
        int result = 0;
        
        try
        {
            //조회요청 클래스
            PdaRequest requester = new PdaRequest();
    		
            //프로시저명 저장
            requester.requestJuminNum(name, jumin, gubun, agree1, agree2, agree3, agree4, agree5, agree6);
            
            //조회요청 실행(값의차이만 발생)
        	result = startWorker(requester, callback);
            
        }
        catch(Exception e)
        {
        	result = -1;
        }
        
        //리턴(1이면 성공, 음수면 실패, 0이면 이전처리충돌)
        return result;
    }
	
	public int runVBankNo(Handler callback)
    {
        int result = 0;
        
        try
        {
            //조회요청 클래스
            PdaRequest requester = new PdaRequest();
    		
            //프로시저명 저장
            requester.requestVBankNo();
            
            //조회요청 실행(값의차이만 발생)
        	result = startWorker(requester, callback);
            
        }
        catch(Exception e)
        {
        	result = -1;
        }
        
        //리턴(1이면 성공, 음수면 실패, 0이면 이전처리충돌)
        return result;
    }
	
	/**
	 * encodedSig and orderNo are handed to requestSign as they are. Nothing here checks the array or its
	 * length.
	 */
	public int runSign(Handler callback, String signType, String[] encodedSig, int orderNo)
    {
        int result = 0;
        
        try
        {
            //조회요청 클래스
            PdaRequest requester = new PdaRequest();
    		
            //프로시저명 저장
            requester.requestSign(signType, encodedSig, orderNo);
            
            //조회요청 실행(값의차이만 발생)
        	result = startWorker(requester, callback);
            
        }
        catch(Exception e)
        {
        	result = -1;
        }
        
        //리턴(1이면 성공, 음수면 실패, 0이면 이전처리충돌)
        return result;
    }
	
	public int runVacantRead(Handler callback, String vacantCode)
    {
        int result = 0;
        
        try
        {
            //조회요청 클래스
            PdaRequest requester = new PdaRequest();
    		
            //프로시저명 저장
            requester.requestVacantRead(vacantCode);
            
            //조회요청 실행(값의차이만 발생)
        	result = startWorker(requester, callback);
            
        }
        catch(Exception e)
        {
        	result = -1;
        }
        
        //리턴(1이면 성공, 음수면 실패, 0이면 이전처리충돌)
        return result;
    }
	
	//유틸---------------------------------------------------------------------------------------------
	//워커 상태 확인(true면 동작중, false면 종료됨)
	public boolean isRunning()
	{
		// The worker posts its result with a 10 ms delay, so this can turn false before callback
		// has received the message.
		if(thread!=null && thread.isAlive())
		{
			return true;
		}
		else {
			return false;	
		}
	}
	
	//현재 실행하고 있는 쓰레드 강제종료
	public void cancel()
    {
        try
        {
        	// interrupt only sets a flag. The worker notices it in its sleeps and interrupt checks
        	// and in most paths ends without sending anything to callback. A result sent while the
        	// flag is set goes out as code -3.
        	if(thread!=null && thread.isAlive())
        	{
        		thread.interrupt();
        	}
        	
        }
        catch(Exception e)
        {
        	//무시한다.
        }
    }
	
	//tMsg형의 데이터를 구분자(";n",";t")로 분리한다.
	public int parseRecords(String tMsg, ArrayList<String[]> fArr)
	{
		// Rows are split on ";n", fields on ";t". An empty message returns 1 with fArr emptied. A
		// null list or null message returns -1. Example: "a;tb;n;tc;t" gives ["a","b"] and
		// ["","c"," "].
		int result = 0;
		int row;
		String[] tArr;
		
		try
		{
			if(fArr == null)
			{
				result = -1;
				return result;
			}
			
			// Earlier list contents are lost even when parsing then fails.
			fArr.clear();
			
			if (tMsg.length() == 0)
			{
				result = 1;
				return result;
			}
			
			// split drops trailing empty rows: "a;n;n" yields one row, and a message of only ";n"
			// separators yields none, which returns -1.
			tArr = tMsg.split(";n");
			
			if(tArr.length == 0)
			{
				result = -1;
			}
			else
			{
				for( row = 0; row < tArr.length; row++)
				{
					//마지막 빈 필드가 split에서 빠지지 않도록 공백을 붙인다.
					if (tArr[row].endsWith(";t"))
					{
						// The empty last field comes back as " ", not "". Only the final one is
						// affected: "a;t;t" gives ["a",""," "].
						tArr[row] += " ";
					}
					
					fArr.add(tArr[row].split(";t"));
				}
				
				result = 1;
			}
		}
		catch(Exception e)
		{
			fArr.clear();
			result = -1;
		}
		
		return result;
	}
	
	//tMsg를 구분자(";t")로 분리한 후에 첫번재 필드를 받는다.
	public int parseFirstField(String tMsg, String[] fAry)
	{
		// Writes the text before the first ";t" into fAry[0], or the whole message when there is
		// none: "abc;tdef" gives "abc". Unlike parseRecords, an empty message returns -1. A null
		// message or zero-length array also returns -1 through the catch.
		int result = 0;
		int idx;
		
		try
		{
			if(fAry == null)
			{
				result = -1;
				return result;
			}
			
			if (tMsg.length() == 0)
			{
				result = -1;
				return result;
			}
			
			idx = tMsg.indexOf(";t");
			
			if (idx == -1)
			{
				fAry[0] = tMsg;
			}
			else
			{
				fAry[0] = tMsg.substring(0, idx);
			}
			
			
			result = 1;
			
		}
		catch(Exception e)
		{
			result = -1;
		}
		
		return result;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////
	//Baecha 관련
	///////////////////////////////////////////////////////////////////////////////////////////	
	public int runBaechaX(Handler callback, int seq, String remark, boolean autoBaecha)
    {
        int result = 0;
        
        try
        {
            //조회요청 클래스
            PdaRequest requester = new PdaRequest();
    		
            //프로시저명 저장
            requester.requestBaechaX(seq, remark, autoBaecha);
            
            //조회요청 실행(값의차이만 발생)
        	result = startWorker(requester, callback);
            
        }
        catch(Exception e)
        {
        	result = -1;
        }
        
        //리턴(1이면 성공, 음수면 실패, 0이면 이전처리충돌)
        return result;
    }
	
	public int runBaechaCancel(Handler callback, String orderNo, String orderSeq)
    {
        int result = 0;
        
        try
        {
            //조회요청 클래스
            PdaRequest requester = new PdaRequest();
    		
            //프로시저명 저장
            requester.requestBaechaCancel(orderNo, orderSeq);
            
            //조회요청 실행(값의차이만 발생)
        	result = startWorker(requester, callback);
            
        }
        catch(Exception e)
        {
        	result = -1;
        }
        
        //리턴(1이면 성공, 음수면 실패, 0이면 이전처리충돌)
        return result;
    }
	
	public int runBaechaConfirm(Handler callback)
    {
        int result = 0;
        
        try
        {
            //조회요청 클래스
            PdaRequest requester = new PdaRequest();
    		
            //프로시저명 저장
            requester.requestBaechaConfirm();
            
            //조회요청 실행(값의차이만 발생)
        	result = startWorker(requester, callback);
            
        }
        catch(Exception e)
        {
        	result = -1;
        }
        
        //리턴(1이면 성공, 음수면 실패, 0이면 이전처리충돌)
        return result;
    }
	
	
	///////////////////////////////////////////////////////////////////////////////////////////
	public int runInitValInfoCommon(Handler callback)
    {
        int result = 0;
        
        try
        {
            //조회요청 클래스
            PdaRequest requester = new PdaRequest();
    		
            //프로시저명 저장
            requester.requestInitValInfoCommon();
            
            //조회요청 실행(값의차이만 발생)
        	result = startWorker(requester, callback);
            
        }
        catch(Exception e)
        {
        	result = -1;
        }
        
        //리턴(1이면 성공, 음수면 실패, 0이면 이전처리충돌)
        return result;
    }
	public int runInitValInfoConfig(Handler callback)
    {
        int result = 0;
        
        try
        {
            //조회요청 클래스
            PdaRequest requester = new PdaRequest();
    		
            //프로시저명 저장
            requester.requestInitValInfoConfig();
            
            //조회요청 실행(값의차이만 발생)
        	result = startWorker(requester, callback);
            
        }
        catch(Exception e)
        {
        	result = -1;
        }
        
        //리턴(1이면 성공, 음수면 실패, 0이면 이전처리충돌)
        return result;
    }
	public int runCancelLimitRemain(Handler callback)
    {
        int result = 0;
        
        try
        {
            //조회요청 클래스
            PdaRequest requester = new PdaRequest();
    		
            //프로시저명 저장
            requester.requestCancelLimitRemain();
            
            //조회요청 실행(값의차이만 발생)
        	result = startWorker(requester, callback);
            
        }
        catch(Exception e)
        {
        	result = -1;
        }
        
        //리턴(1이면 성공, 음수면 실패, 0이면 이전처리충돌)
        return result;
    }
	public int runDrvBannedList(Handler callback)
    {
        int result = 0;
        
        try
        {
            //조회요청 클래스
            PdaRequest requester = new PdaRequest();
    		
            //프로시저명 저장
            requester.requestDrvBannedList();
            
            //조회요청 실행(값의차이만 발생)
        	result = startWorker(requester, callback);
            
        }
        catch(Exception e)
        {
        	result = -1;
        }
        
        //리턴(1이면 성공, 음수면 실패, 0이면 이전처리충돌)
        return result;
    }
	public int runOrderOk(Handler callback, String orderNo)
    {
        int result = 0;
        
        try
        {
            //조회요청 클래스
            PdaRequest requester = new PdaRequest();
    		
            //프로시저명 저장
            requester.requestOrderOk(orderNo);
            
            //조회요청 실행(값의차이만 발생)
        	result = startWorker(requester, callback);
            
        }
        catch(Exception e)
        {
        	result = -1;
        }
        
        //리턴(1이면 성공, 음수면 실패, 0이면 이전처리충돌)
        return result;
    }
	public int runOrderBaecha(Handler callback)
    {
        int result = 0;
        
        try
        {
            //조회요청 클래스
            PdaRequest requester = new PdaRequest();
    		
            //프로시저명 저장
            requester.requestOrderBaecha();
            
            //조회요청 실행(값의차이만 발생)
        	result = startWorker(requester, callback);
            
        }
        catch(Exception e)
        {
        	result = -1;
        }
        
        //리턴(1이면 성공, 음수면 실패, 0이면 이전처리충돌)
        return result;
    }
	public int runOutputMoneyHistory(Handler callback, String date)
    {
        int result = 0;
        
        try
        {
            //조회요청 클래스
            PdaRequest requester = new PdaRequest();
    		
            //프로시저명 저장
            requester.requestOutputMoneyHistory(date);
            
            //조회요청 실행(값의차이만 발생)
        	result = startWorker(requester, callback);
            
        }
        catch(Exception e)
        {
        	result = -1;
        }
        
        //리턴(1이면 성공, 음수면 실패, 0이면 이전처리충돌)
        return result;
    }
	public int runSignGet(Handler callback)
    {
        int result = 0;
        
        try
        {
            //조회요청 클래스
            PdaRequest requester = new PdaRequest();
    		
            //프로시저명 저장
            requester.requestSignGet();
            
            //조회요청 실행(값의차이만 발생)
        	result = startWorker(requester, callback);
            
        }
        catch(Exception e)
        {
        	result = -1;
        }
        
        //리턴(1이면 성공, 음수면 실패, 0이면 이전처리충돌)
        return result;
    }
	public int runTodaySettlement(Handler callback)
    {
        int result = 0;
        
        try
        {
            //조회요청 클래스
            PdaRequest requester = new PdaRequest();
    		
            //프로시저명 저장
            requester.requestTodaySettlement();
            
            //조회요청 실행(값의차이만 발생)
        	result = startWorker(requester, callback);
            
        }
        catch(Exception e)
        {
        	result = -1;
        }
        
        //리턴(1이면 성공, 음수면 실패, 0이면 이전처리충돌)
        return result;
    }
	public int runTotalIncome(Handler callback, String date)
    {
        int result = 0;
        
        try
        {
            //조회요청 클래스
            PdaRequest requester = new PdaRequest();
    		
            //프로시저명 저장
            requester.requestTotalIncome(date);
            
            //조회요청 실행(값의차이만 발생)
        	result = startWorker(requester, callback);
            
        }
        catch(Exception e)
        {
        	result = -1;
        }
        
        //리턴(1이면 성공, 음수면 실패, 0이면 이전처리충돌)
        return result;
    }
	public int runUnReadVacant(Handler callback)
    {
        int result = 0;
        
        try
        {
            //조회요청 클래스
            PdaRequest requester = new PdaRequest();
    		
            //프로시저명 저장
            requester.requestUnReadVacant();
            
            //조회요청 실행(값의차이만 발생)
        	result = startWorker(requester, callback);
            
        }
        catch(Exception e)
        {
        	result = -1;
        }
        
        //리턴(1이면 성공, 음수면 실패, 0이면 이전처리충돌)
        return result;
    }
	public int runVacant(Handler callback, String date)
    {
        int result = 0;
        
        try
        {
            //조회요청 클래스
            PdaRequest requester = new PdaRequest();
    		
            //프로시저명 저장
            requester.requestVacant(date);
            
            //조회요청 실행(값의차이만 발생)
        	result = startWorker(requester, callback);
            
        }
        catch(Exception e)
        {
        	result = -1;
        }
        
        //리턴(1이면 성공, 음수면 실패, 0이면 이전처리충돌)
        return result;
    }
	public int runInitValInfoZone(Handler callback)
    {
        int result = 0;
        
        try
        {
            //조회요청 클래스
            PdaRequest requester = new PdaRequest();
    		
            //프로시저명 저장
            requester.requestInitValInfoZone();
            
            //조회요청 실행(값의차이만 발생)
        	result = startWorker(requester, callback);
            
        }
        catch(Exception e)
        {
        	result = -1;
        }
        
        //리턴(1이면 성공, 음수면 실패, 0이면 이전처리충돌)
        return result;
    }
	public int runOff(Handler callback)
    {
        int result = 0;
        
        try
        {
            //조회요청 클래스
            PdaRequest requester = new PdaRequest();
    		
            //프로시저명 저장
            requester.requestOff();
            
            //조회요청 실행(값의차이만 발생)
        	result = startWorker(requester, callback);
            
        }
        catch(Exception e)
        {
        	result = -1;
        }
        
        //리턴(1이면 성공, 음수면 실패, 0이면 이전처리충돌)
        return result;
    }
	public int runOnM(Handler callback)
    {
        int result = 0;
        
        try
        {
            //조회요청 클래스
            PdaRequest requester = new PdaRequest();
    		
            //프로시저명 저장
            requester.requestOnM();
            
            //조회요청 실행(값의차이만 발생)
        	result = startWorker(requester, callback);
            
        }
        catch(Exception e)
        {
        	result = -1;
        }
        
        //리턴(1이면 성공, 음수면 실패, 0이면 이전처리충돌)
        return result;
    }
	public int runLoginInfo(Handler callback)
    {
        int result = 0;
        
        try
        {
            //조회요청 클래스
            PdaRequest requester = new PdaRequest();
    		
            //프로시저명 저장
            requester.requestLoginInfo();
            
            //조회요청 실행(값의차이만 발생)
        	result = startWorker(requester, callback);
            
        }
        catch(Exception e)
        {
        	result = -1;
        }
        
        //리턴(1이면 성공, 음수면 실패, 0이면 이전처리충돌)
        return result;
    }
	
	
	///////////////////////////////////////////////////////////////////////////////////////////
	public int runOrderOkA(Handler callback, String[] encodedSig, int orderNo)
    {
        int result = 0;
        
        try
        {
            //조회요청 클래스
            PdaRequest requester = new PdaRequest();
    		
            //프로시저명 저장
            requester.requestOrderOkA(encodedSig, orderNo);
            
            //조회요청 실행(값의차이만 발생)
        	result = startWorker(requester, callback);
            
        }
        catch(Exception e)
        {
        	result = -1;
        }
        
        //리턴(1이면 성공, 음수면 실패, 0이면 이전처리충돌)
        return result;
    }
	
	public int runOrderOkM(Handler callback, int orderSeq)
    {
        int result = 0;
        
        try
        {
            //조회요청 클래스
            PdaRequest requester = new PdaRequest();
    		
            //프로시저명 저장
            requester.requestOrderOkM(orderSeq);
            
            //조회요청 실행(값의차이만 발생)
        	result = startWorker(requester, callback);
            
        }
        catch(Exception e)
        {
        	result = -1;
        }
        
        //리턴(1이면 성공, 음수면 실패, 0이면 이전처리충돌)
        return result;
    }
	
	
	public int runOrderInfo(Handler callback, String date, int orderNumber, String optionNumber)
    {
        int result = 0;
        
        try
        {
            //조회요청 클래스
            PdaRequest requester = new PdaRequest();
    		
            //프로시저명 저장
            requester.requestOrderInfo(date, orderNumber, optionNumber);
            
            //조회요청 실행(값의차이만 발생)
        	result = startWorker(requester, callback);
            
        }
        catch(Exception e)
        {
        	result = -1;
        }
        
        //리턴(1이면 성공, 음수면 실패, 0이면 이전처리충돌)
        return result;
    }
	
	
	public int runOutputMoney(Handler callback, String money)
	{
		int result = 0;
	        
        try
        {
            //조회요청 클래스
            PdaRequest requester = new PdaRequest();
    		
            //프로시저명 저장
            requester.requestOutputMoney(money);
            
            //조회요청 실행(값의차이만 발생)
        	result = startWorker(requester, callback);
            
        }
        catch(Exception e)
        {
        	result = -1;
        }
        
        //리턴(1이면 성공, 음수면 실패, 0이면 이전처리충돌)
        return result;
	}

}
