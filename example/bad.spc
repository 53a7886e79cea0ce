G F (env.req; --PARSING_INFO_MARKER@file=bad.spc@line=1
