package info.telsavo.en.Scanwords.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Класс для выполнения HTTP запросов GET.
 */
 
public class HttpSend {
	// HTTP клиент
	private HttpClient httpClient;
	// GET запрос к серверу
	private HttpGet httpGet;
	// это список пар имя-значение
	private List<NameValuePair> nameValuePairs;
	
	/**
	 * Создает http клиент. В конструктор передается
	 * адрес, на который требуется посылать запросы.
	 * 
	 * @param address - адрес сервера.
	 */
	public HttpSend(String address) {
   	 	httpClient = new DefaultHttpClient();	    	
    	httpGet = new HttpGet(address);
    	nameValuePairs = new ArrayList<NameValuePair>(2);
	}
	
	/**
	 * Добавляет пару ключ-значение в список.
	 * 
	 * @param key - имя параметра.
	 * @param value - его значение.
	 */
    public void add(String key, String value) {
    	nameValuePairs.add(new BasicNameValuePair(key, value)); 
    }
    
    /**
     * Очищает список пар.
     */
    public void clear() {
    	nameValuePairs.clear();
    }
    
    /**
     * Посылает серверу GET запрос.
     * Возвращает ответ сервера.
     * 
     * @return ответ сервера или "HttpGet error" при ошибке.
     */
    public String sendGet() {
    	String result = "";
    	try {
    		// The pairs added so far go in the query string of the address.
    		String query = URLEncodedUtils.format(nameValuePairs, "UTF-8");
    		HttpResponse response = httpClient.execute(query.length() == 0 ? httpGet : new HttpGet(httpGet.getURI() + "?" + query));
    		BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            String line = null;
            // Lines are joined without separators, so a multi-line reply comes back as one line.
            while ((line = reader.readLine()) != null){
                result += line;
            }
            reader.close();
            
        } catch(Exception e) {
        	// Any exception, including a network or parse failure, returns this fixed text. An
        	// empty body returns "".
        	result = "HttpGet error";
        }
    	return result;
    }
}
