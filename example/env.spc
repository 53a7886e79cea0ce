G F env.req; --PARSING_INFO_MARKER@file=env.spc@line=1
