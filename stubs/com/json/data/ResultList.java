// Stand-in for the JSON helper library: a JSON array, fastjson's JSONArray.
package com.json.data;

import com.alibaba.fastjson.JSONArray;

public class ResultList extends JSONArray {
}
