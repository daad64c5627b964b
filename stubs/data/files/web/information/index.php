<!DOCTYPE html>
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width"><title>Information</title></head>
<body>
<ul>
<li><a href="information.html">Information for Case Supply</a></li>
<li><a href="copyright.html">Copyright &amp; Permission</a></li>
<li><a href="board.html">Editorial Board</a></li>
<li><a href="mailto:office@cases.example">Contact the office</a></li>
</ul>
</body></html>
