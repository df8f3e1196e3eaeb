// Stand-in for the library's download target, one kind of link target.
package U3

import x3.w_2

class l_2 : w_2()
