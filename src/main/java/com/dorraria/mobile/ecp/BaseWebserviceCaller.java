/*
 * Sends one SOAP request, built by a subclass, to the site URL held by a DTO and returns the first
 * property of the response as a string. Subclasses fill the SoapObject with method and parameter
 * names and parse the returned XML themselves. Any exception thrown by the HTTP call is printed to
 * standard output and turned into a null return, so callers test for null.
 */
package com.dorraria.mobile.ecp;

import com.dorraria.mobile.ecp.dto.MeetingBaseDTO;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public abstract class BaseWebserviceCaller
{    
    /**
     * call web service
     * @param  dto
     * @param  soapObject
     * @return if success,return the returned xml string, otherwise null
     * @throws IOException 
     */
    public String callWebservice(MeetingBaseDTO dto,SoapObject soapObject) throws IOException 
    {
       // A null DTO gives no URL to call, so it yields null like a failed call.
       if(dto == null)
       {
           return null;
       }
       
       // The endpoint comes from the DTO; 3000 is the transport timeout in milliseconds.
       HttpTransportSE httpTransportSE = new HttpTransportSE(dto.getSiteUrl(),3000);
       SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
       soapSerializationEnvelope.bodyOut = httpTransportSE;
       soapSerializationEnvelope.setOutputSoapObject(soapObject);
       
       boolean isCallSuccess = true;
       try 
       { 
           // The three handlers below all just clear the success flag and print the operation name
           // and message.
           httpTransportSE.call(null, soapSerializationEnvelope);
       } 
       catch (IOException e) 
       {
           isCallSuccess = false;
           System.out.println("call webservice error: method name is " +  soapObject.getName() + ", message=" + e.getMessage());
           e.printStackTrace();
       }
       catch(XmlPullParserException e)
       {
    	   isCallSuccess = false;
           System.out.println("call webservice error: method name is " +  soapObject.getName() + ", message=" + e.getMessage());
           e.printStackTrace(); 
       }
       catch(Exception e)
       {
    	   isCallSuccess = false;
           System.out.println("call webservice error: method name is " +  soapObject.getName() + ", message=" + e.getMessage());
           e.printStackTrace(); 
       }
       
       if(!isCallSuccess)
       {
    	   return null;
       }
       
       //Fetch the result returned  
       String resultXml = null;
       // The body is read only after a successful call; only property 0 is used, and an empty body
       // also yields null.
       SoapObject result = (SoapObject) soapSerializationEnvelope.bodyIn;
       if(result.getPropertyCount() > 0)
       {
    	   resultXml = result.getProperty(0).toString();
       }
       
       return resultXml;
    }
}
