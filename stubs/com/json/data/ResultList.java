// Stand-in for the JSON helper library: a JSON array, the same as com.a.a.b_2.
package com.json.data;

import com.a.a.b_2;

public class ResultList extends b_2 {
}
